/*
 * Tests TileLayer by painting it into a clipped region of a white screen and checking every pixel.
 * Every tile has a colour of its own, so each pixel shows which layer and tile is visible. The
 * tests cover layer order, tile numbering, edits, reloads after reset, and whether scrolling a
 * used layer paints what a new layer paints at that offset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public final class TileLayerTest {
	/**
	 * 0x102030 is below every Emulator colour and is not white, so it matches no tile and no
	 * margin pixel.
	 */
	private static final int	FILL = 0x102030;	// Colour of cells empty on both layers

	// Loads two layers of 32x32 tiles, 8 a row in each image; layer 1's colours start at 16
	private static TileLayer load(TileLayer map, int columns, int rows) {
		map.setTileImage(0, Emulator.cells(8, 2, 32, 32, 0), 32, 32);
		map.setTileImage(1, Emulator.cells(8, 2, 32, 32, 16), 32, 32);
		map.setMapSize(columns, rows);
		return map;
	}

	// Paints the map into a screen with the clip at (20,10) the view's size and 20 px to spare
	private static int[] paint(TileLayer map, int w, int h) {
		Image screen = Image.createImage(w + 40, h + 30);
		Graphics g = screen.getGraphics();
		g.setClip(20, 10, w, h);
		map.paint(g);
		// The layer must leave the clip as it found it.
		assertEquals(20, g.getClipX());
		assertEquals(10, g.getClipY());
		assertEquals(w, g.getClipWidth());
		assertEquals(h, g.getClipHeight());
		return Emulator.pixels(screen);
	}

	// Asserts the screen shows the w x h view at (20,10), cell (c,r) in colours[r][c], and white around it
	private static void assertView(int[] rgb, int w, int h, int[][] colours) {
		for (int i = 0; i < rgb.length; i++) {
			// Rows are w + 40 wide; subtracting the 20 px and 10 px offsets gives view
			// coordinates, which are negative in the margin.
			int x = i % (w + 40) - 20, y = i / (w + 40) - 10;
			boolean inside = x >= 0 && x < w && y >= 0 && y < h;
			assertEquals("pixel " + x + "," + y, inside ? colours[y / 32][x / 32] : 0xFFFFFF, rgb[i]);
		}
	}

	@Test
	public void showsLayerZeroOverLayerOneOverTheFill() {
		TileLayer map = load(new TileLayer(), 4, 3);
		map.setTile(1, 0, 0, 3);
		map.setTile(1, 1, 0, 5);
		map.setTile(0, 1, 0, 10);
		map.setTile(0, 0, 1, 16);
		map.setViewSize(96, 64, FILL);
		// Tile t shows cell t - 1: layer 1's tile 3 gives colour(18), and layer 0's tile 10 at
		// (1,0) hides layer 1's tile 5 with colour(9).
		assertView(paint(map, 96, 64), 96, 64, new int[][] {
			{ Emulator.colour(18), Emulator.colour(9), FILL },
			{ Emulator.colour(15), FILL, FILL } });
	}

	@Test
	public void showsChangedAndReloadedMaps() {
		TileLayer map = load(new TileLayer(), 4, 3);
		map.setViewSize(64, 64, FILL);
		paint(map, 64, 64);
		map.setTile(0, 1, 1, 2);
		// Cleared after the edit, before the paint that must show the new tile.
		map.bufferReady = false;
		assertView(paint(map, 64, 64), 64, 64, new int[][] {
			{ FILL, FILL }, { FILL, Emulator.colour(1) } });

		map.reset(true);
		load(map, 2, 2);
		map.setTile(1, 0, 0, 4);
		map.setViewSize(64, 64, FILL);
		// After reset(true) and a reload, the earlier tile at (1,1) no longer shows.
		assertView(paint(map, 64, 64), 64, 64, new int[][] {
			{ Emulator.colour(19), FILL }, { FILL, FILL } });

		map.reset(false);
		load(map, 5, 5);
		map.setTile(0, 2, 0, 7);
		map.setViewSize(96, 32, FILL);
		// After reset(false), the layer 1 tile set at (0,0) before it is gone too.
		assertView(paint(map, 96, 32), 96, 32, new int[][] {
			{ FILL, FILL, Emulator.colour(6) } });
	}

	// A new 30x30 map with a tile in every cell of layer 1 and in some of layer 0, viewed 176x176 at (x,y)
	private static TileLayer filledMap(int x, int y) {
		TileLayer map = load(new TileLayer(), 30, 30);
		for (int c = 0; c < 30; c++) {
			for (int r = 0; r < 30; r++) {
				map.setTile(1, c, r, (c * 7 + r * 3) % 16 + 1);
				if ((c + r) % 5 == 0) map.setTile(0, c, r, (c + r * 2) % 16 + 1);
			}
		}
		map.setViewSize(176, 176, FILL);
		map.scrollX = x;
		map.scrollY = y;
		return map;
	}

	@Test
	public void scrollingPaintsWhatAFreshLayerPaints() {
		// The map is 960 px square and the view 176 px, so offsets run from 0 to -784. The steps
		// reach both ends, move by 8 px and by large jumps, and go back.
		int[][] steps = { { 0, 0 }, { -8, 0 }, { -40, 0 }, { -104, 0 }, { -112, -8 }, { -100, -60 },
			{ -120, -124 }, { -150, -150 }, { -90, -90 }, { -60, -70 }, { -780, -770 }, { -784, -784 },
			{ -760, -740 }, { -720, -700 }, { 0, 0 } };
		TileLayer map = filledMap(0, 0);
		for (int[] step : steps) {
			map.scrollX = step[0];
			map.scrollY = step[1];
			assertArrayEquals("at " + step[0] + "," + step[1],
				paint(filledMap(step[0], step[1]), 176, 176), paint(map, 176, 176));
		}
	}
}
