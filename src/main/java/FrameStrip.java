import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Object model

public final class FrameStrip {
	private Image	image;	// The graphic to be drawn
	public int	frameWidth;		// Dimensions of each frame
	public int	frameHeight;
	public int	frameIndex;	// Index of the frame to be drawn
	public int	frameCount; // Total number of frames
	private int	rowCount;	// Total number of rows
	private int	columnCount;// Total number of columns
	private int	x;		// Position of the graphic
	private int	y;
	public int	minY;		// For view clipping

	public FrameStrip(Image img, int w, int h) {
		// Initialize ivars
		setImage(img, w, h);
		x = 0;
		y = 0;
		frameIndex = 0;
		minY = 0;
	}

	public final void paint(Graphics g) {
			int x0 = x;
			int y0 = y;
			int x1 = 0;
			int y1 = 0;

			// Clip out of bounds
			if (x0 < 0)						{ x1 = -x0; x0 = 0; }
			// Anything above minY is cut off, as well as anything left of the screen edge.
			if (y0 < minY)					{ y1 = minY - y0; y0 = minY; }

			g.setClip(x0, y0, frameWidth - x1, frameHeight - y1);
			g.drawImage(
				image,
				x - frameIndex % columnCount * frameWidth,
				y - frameIndex / columnCount * frameHeight,
				Graphics.TOP | Graphics.LEFT
			);
	}

	private void setImage(Image img, int w, int h) {
		image = img;
		frameWidth = w;
		frameHeight = h;
		// Frames run left to right, then top to bottom. A 96x64 image with 32x32 frames gives 3
		// columns, 2 rows and 6 frames, and frame 4 is column 1, row 1. The image must hold at
		// least one full frame each way.
		frameCount = (image.getWidth() / w) * (image.getHeight() / h);
		rowCount = image.getHeight() / h;
		columnCount = frameCount / rowCount;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
