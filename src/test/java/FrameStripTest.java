/*
 * Tests FrameStrip on a 3x2 grid of 32x32 cells. It checks that there are six frames, counted row
 * by row, that the chosen frame is drawn at its position on a white screen, and that the frame is
 * clipped at the screen's left edge and at minY.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public final class FrameStripTest {
	// Asserts that the w x h box at (x,y) of the screen has the colour and every other pixel is white
	private static void assertBox(Image screen, int x, int y, int w, int h, int colour) {
		int[] rgb = Emulator.pixels(screen);
		int width = screen.getWidth();
		for (int i = 0; i < rgb.length; i++) {
			int px = i % width, py = i / width;
			boolean inside = px >= x && px < x + w && py >= y && py < y + h;
			assertEquals("pixel " + px + "," + py, inside ? colour : 0xFFFFFF, rgb[i]);
		}
	}

	@Test
	public void drawsTheFrameAtItsPosition() {
		FrameStrip sprite = new FrameStrip(Emulator.cells(3, 2, 32, 32, 0), 32, 32);
		assertEquals(6, sprite.frameCount);
		Image screen = Image.createImage(100, 80);
		sprite.frameIndex = 4;
		sprite.setPosition(50, 20);
		sprite.paint(screen.getGraphics());
		// Frame 4 is the middle cell of the second row, so it shows colour(4).
		assertBox(screen, 50, 20, 32, 32, Emulator.colour(4));
	}

	@Test
	public void clipsLeftOfTheScreenAndAboveMinY() {
		FrameStrip sprite = new FrameStrip(Emulator.cells(3, 2, 32, 32, 0), 32, 32);
		Image screen = Image.createImage(100, 80);
		sprite.frameIndex = 5;
		sprite.minY = 20;
		sprite.setPosition(-10, 8);
		sprite.paint(screen.getGraphics());
		// At x = -10 only 22 px show. The frame spans y 8 to 40, so minY 20 leaves 20 rows
		// starting at y = 20.
		assertBox(screen, 0, 20, 22, 20, Emulator.colour(5));
	}
}
