/*
 * A MIDlet that puts one canvas on the display. The canvas builds a 20x20 two-layer map and a
 * two-frame sprite from cell images it draws itself. Each key press moves the map's scroll offsets
 * by 8 px, clamps them to the map's edges, advances the sprite frame and asks for a repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Example: shows the tile map with a sprite on it. The arrow keys scroll the map and step the sprite's frame.

public final class Example extends MIDlet {
	protected void startApp() {
		Display.getDisplay(this).setCurrent(new ExampleCanvas());
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}

final class ExampleCanvas extends Canvas {
	private final TileLayer	map = new TileLayer();	// 20x20 tiles of 32x32
	private final FrameStrip	sprite;		// Two frames of 32x32

	ExampleCanvas() {
		Image tiles = cells(new int[] { 0x3C8C3C, 0x2850B4, 0xB48C50, 0x707070 });
		map.setTileImage(0, tiles, 32, 32);
		map.setTileImage(1, tiles, 32, 32);
		map.setMapSize(20, 20);
		for (int c = 0; c < 20; c++) {
			for (int r = 0; r < 20; r++) {
				// Tile numbers pick cells of the image counting from 1, so 1 and 2 are the first
				// two colours, alternating in blocks of 3x3 cells.
				map.setTile(1, c, r, (c / 3 + r / 3) % 2 + 1);	// Grass and water
				// Layer 0 is drawn over layer 1, so tiles 3 and 4 cover the checker at cells such
				// as (0,0) and (1,5).
				if ((c * 7 + r * 3) % 11 == 0) map.setTile(0, c, r, c % 2 + 3);	// Sand and stone
			}
		}
		map.setViewSize(getWidth(), getHeight(), 0);
		sprite = new FrameStrip(cells(new int[] { 0xE03030, 0xF0E040 }), 32, 32);
		sprite.setPosition(getWidth() / 2 - 16, getHeight() / 2 - 16);
	}

	// A row of 32x32 cells, one a colour, each with a dark border
	private static Image cells(int[] colors) {
		Image image = Image.createImage(colors.length * 32, 32);
		Graphics g = image.getGraphics();
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			g.fillRect(i * 32, 0, 32, 32);
			g.setColor(0x202020);
			g.drawRect(i * 32, 0, 31, 31);
		}
		return image;
	}

	protected void paint(Graphics g) {
		// The clip is set to the whole canvas before the map and sprite paint.
		g.setClip(0, 0, getWidth(), getHeight());
		map.paint(g);
		sprite.paint(g);
	}

	protected void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
			case LEFT:	map.scrollX += 8; break;
			case RIGHT:	map.scrollX -= 8; break;
			case UP:	map.scrollY += 8; break;
			case DOWN:	map.scrollY -= 8; break;
			default:	return;
		}
		// The view moves the arrow's way over the map. TileLayer draws only views inside the map.
		map.scrollX = Math.max(-(map.mapPixelWidth - getWidth()), Math.min(0, map.scrollX));
		map.scrollY = Math.max(-(map.mapPixelHeight - getHeight()), Math.min(0, map.scrollY));
		// With two frames this goes 0, 1, 0.
		sprite.frameIndex = (sprite.frameIndex + 1) % sprite.frameCount;
		repaint();
	}
}
