import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Handles the tile map view

public final class TileLayer
{
	// Map-only ivars
	private Image[]	tileImages	= new Image[2];	// Tile images
	private int[]		tilesPerRow	= new int[2];	// Tiles per row for each image
	private byte[][]	tileLayers	= new byte[2][];	// Tile map data
	public int		mapPixelWidth = 0;	// Map width in pixels
	public int		mapPixelHeight = 0;	// Map height in pixels
	private int		tileRows;		// Map height in tiles
	private int		tileColumns;		// Map width in tiles
	public int		scrollX;		// X position of map on screen
	public int		scrollY;		// Y position of map on screen
	private int		tileWidth = 0;		// Tile size in pixels
	private int		tileHeight = 0;

	// View-only ivars
	private Image		viewBuffer;		// Offscreen map buffer
	private Graphics	bufferGraphics;	// Graphics of offscreen buffer
	public boolean	bufferReady;		// Offscreen buffer is up to date
	private int		bufferOffsetX;	// Buffer scroll position
	private int		bufferOffsetY;
	private int		bufferWidth;		// Buffer size in pixels
	private int		bufferHeight;
	private int		anchorX;		// X position of anchor relative to map
	private int		anchorY;		// Y position of anchor relative to map
	private int		lastScrollX;	// Last X position of map on screen
	private int		lastScrollY;	// Last Y position of map on screen
	private int		fillColor;		// Color to fill uncovered areas with
	private int		viewWidth = 0;	// View size in pixels
	private int		viewHeight = 0;

	private static void collectGarbage() {
		System.gc();
	}

	public final void reset(boolean keepView) {
		for (int i = tileLayers.length - 1; i >= 0; i--) {
			tileLayers[i] = null;
			tileImages[i] = null;
		}

		// Reset map properties
		tileColumns = 0;
		tileRows = 0;
		mapPixelWidth = 0;
		mapPixelHeight = 0;

		// true keeps the tile size and offscreen buffer. Only false clears them too.
		if (keepView) return;

		// Reset view properties
		tileWidth = 0;
		tileHeight = 0;
		viewBuffer = null;
		bufferGraphics = null;
		viewWidth = 0;
		viewHeight = 0;
	}

	public final void setTileImage(int layer, Image image, int w, int h)
	{
		// Set the drawn image
		tileImages[layer] = image;
		// Calculate the number of tiles in each row of the referenced image
		tilesPerRow[layer] = (image.getWidth() / w);

		// Set tile dimensions
		if (tileWidth == 0) {
			tileWidth = w;
			tileHeight = h;
		}
	}

	public final void setTile(int layer, int col, int row, int val) {
		// Set the drawing index of a certain grid cell
		tileLayers[layer][col + (row * tileColumns)] = (byte)val;
		// Note, indexes from the map will be decremented in renderTiles
	}

	/**
	 * The new layers are all zero, so every cell is empty. Call this after setTileImage, because
	 * pixel sizes use tileWidth.
	 */
	public final void setMapSize(int x, int y) {
	 	// Create empty maps
		int cells;
		tileColumns = x;
		tileRows = y;
		cells = (tileColumns * tileRows);
		for (int i = tileLayers.length - 1; i >= 0; i--) {
			tileLayers[i] = new byte[cells];
		}

		// Update or create scroll dimensions
		mapPixelWidth = tileColumns * tileWidth;
		mapPixelHeight = tileRows * tileHeight;
	}

	public final void setViewSize(int x, int y, int fillColor) {
		// Redefine view characteristics
		if ((viewWidth != x) || (viewHeight != y)) {
			viewWidth = x;
			viewHeight = y;
			// Update visibleColumns
			bufferWidth = viewWidth / tileWidth + 1;
			if ((viewWidth % tileWidth) != 0) bufferWidth++;
			// Update visibleRows
			bufferHeight = viewHeight / tileHeight + 1;
			if ((viewHeight % tileHeight) != 0) bufferHeight++;

			// Map buffer creation
			// Garbage collection
			viewBuffer = null;
			bufferGraphics = null;
			collectGarbage();
			// Image creation
			bufferWidth *= tileWidth;
			bufferHeight *= tileHeight;
			viewBuffer = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = viewBuffer.getGraphics();
			collectGarbage();
		}

		this.fillColor = fillColor;
		// false makes the next paint rebuild the whole buffer.
		bufferReady = false;
	}

	public final void paint(Graphics g) {
		int mapTopLeftX = Math.abs(scrollX);	// X position of the top-left corner of the buffer
		int mapTopLeftY = Math.abs(scrollY);	// Y position of the top-left corner of the buffer
		int doubleTileWidth = tileWidth * 2;
		int doubleTileHeight = tileHeight * 2;

		// Leaving this block early skips the incremental update; the buffer is then fully refreshed
		scroll:
		if (bufferReady && ((lastScrollX != scrollX) || (lastScrollY != scrollY))) {
			int paintPosXTile = 0;
			int paintPosYTile = 0;
			int direction = 0;

			if (lastScrollX > scrollX) { // Scrolling left
				if ((anchorX - tileWidth) >= scrollX) {
					if ((anchorX - doubleTileWidth) >= scrollX) {
						bufferReady = false;
						break scroll;
					} else {
						direction = 1;
						anchorX -= tileWidth;
						paintPosXTile = bufferOffsetX;
						bufferOffsetX += tileWidth;
						if (bufferOffsetX == bufferWidth) bufferOffsetX = 0;
					}
				}
			} else {
				if (scrollX > anchorX) { // Scrolling right
					if ((scrollX - tileWidth) >= anchorX) {
						bufferReady = false;
						break scroll;
					} else {
						direction = 2;
						anchorX += tileWidth;
						bufferOffsetX -= tileWidth;
						if (bufferOffsetX < 0) bufferOffsetX = bufferWidth - tileWidth;
						paintPosXTile = bufferOffsetX;
					}
				}
			}

			if (lastScrollY > scrollY) { // Scrolling up
				if ((anchorY - tileHeight) >= scrollY) {
					if ((anchorY - doubleTileHeight) >= scrollY) {
						bufferReady = false;
						break scroll;
					} else {
						direction |= 4;
						anchorY -= tileHeight;
						paintPosYTile = bufferOffsetY;
						bufferOffsetY += tileHeight;
						if (bufferOffsetY == bufferHeight) bufferOffsetY = 0;
					}
				}
			} else {
				if (scrollY > anchorY) { // Scrolling down
					if ((scrollY - tileHeight) >= anchorY) {
						bufferReady = false;
						break scroll;
					} else {
						direction |= 8;
						anchorY += tileHeight;
						bufferOffsetY -= tileHeight;
						if (bufferOffsetY < 0) bufferOffsetY = bufferHeight - tileHeight;
						paintPosYTile = bufferOffsetY;
					}
				}
			}

			if (direction != 0) {
				int paintCol = mapTopLeftX / tileWidth;
				int paintRow = mapTopLeftY / tileHeight;
				int paintTile = paintCol + paintRow * tileColumns;
				int paintCols = bufferWidth / tileWidth;
				int paintRows = bufferHeight / tileHeight;

				if ((paintCol + paintCols) <= tileColumns)
					paintCols = bufferWidth / tileWidth;
				else
					paintCols = tileColumns - paintCol;

				if ((paintRow + paintRows) <= tileRows)
					paintRows = bufferHeight / tileHeight;
				else
					paintRows = tileRows - paintRow;

				if ((direction & 3) != 0) {
					if ((direction & 2) != 0)
						renderTiles(paintPosXTile, bufferOffsetY, 1, paintRows, paintTile);
					else
						renderTiles(paintPosXTile, bufferOffsetY, 1, paintRows, paintTile + paintCols - 1);
				}

				if ((direction & 12) != 0) {
					if ((direction & 8) != 0)
						renderTiles(bufferOffsetX, paintPosYTile, paintCols, 1, paintTile);
					else
						renderTiles(bufferOffsetX, paintPosYTile, paintCols, 1, paintTile + (paintRows - 1) * tileColumns);
				}
			}
		}

		if (!bufferReady) refreshBuffer();

		// The buffer is a wraparound ring. If the view crosses its right edge, x2 is cut to the
		// part before the edge, and the remaining sx pixels come from buffer column 0. The same
		// split applies to rows, giving up to four draws.
		int x1 = bufferOffsetX + (mapTopLeftX & 31);
		int y1 = bufferOffsetY + (mapTopLeftY & 31);
		int sx;
		int x2 = viewWidth;
		int y2 = viewHeight;

		if ((x1 + x2) > bufferWidth) {
			x2 = bufferWidth - x1;
			sx = viewWidth - x2;
		} else {
			sx = 0;
		}

		int sy;

		if ((y1 + y2) > bufferHeight) {
			y2 = bufferHeight - y1;
			sy = viewHeight - y2;
		} else {
			sy = 0;
		}

		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		drawImageClipped(viewBuffer, g, x1, y1, x2, y2, cx, cy);

		if (sx != 0) drawImageClipped(viewBuffer, g, 0, y1, sx, y2, cx + x2, cy);

		if (sy != 0) {
			drawImageClipped(viewBuffer, g, x1, 0, x2, sy, cx, cy + y2);
			if (sx != 0) drawImageClipped(viewBuffer, g, 0, 0, sx, sy, cx + x2, cy + y2);
		}

		// drawImageClipped changes the clip, so the caller's clip is put back here.
		g.setClip(cx, cy, cw, ch);
		lastScrollX = scrollX;
		lastScrollY = scrollY;
	}

	private static void drawImageClipped(Image i, Graphics g, int x, int y, int w, int h, int tx, int ty) {
		g.setClip(tx, ty, w, h);
		// The offset puts buffer point (x,y) at screen point (tx,ty).
		g.drawImage(i, tx - x, ty - y, Graphics.TOP | Graphics.LEFT);
	}

	private void fillBufferRect(int x, int y, int w, int h) {
		bufferGraphics.fillRect(x, y, w, h);
	}

	/**
	 * Rows advance by tileColumns and the buffer position wraps to 0 at bufferWidth or
	 * bufferHeight. Both loops are do-while, so columns and rows must be at least 1.
	 */
	private void renderTiles(int startX, int startY, int columns, int rows, int startingTileIndex) {
		final int areaWidth = columns * tileWidth;
		int right = 0;
		int bottom = 0;
		int width = areaWidth;
		int height = rows * tileHeight;

		if ((startX + width) > bufferWidth) {
			width = bufferWidth - startX;
			right = areaWidth - width;
		}

		if ((startY + height) > bufferHeight) {
			height = bufferHeight - startY;
			bottom = (rows * tileHeight) - height;
		}

		// The fill goes first, so a cell that is 0 on every layer shows fillColor. When the area
		// crosses the buffer's right or bottom edge, the leftover width or height is filled again
		// from column or row 0.
		bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
		bufferGraphics.setColor(fillColor);
		fillBufferRect(startX, startY, width, height);

		if (right != 0) fillBufferRect(0, startY, right, height);
		if (bottom != 0) fillBufferRect(startX, 0, width, bottom);

		do {
			int px = startX;			// Tile X position
			int columnsLeft = columns;

			do // Repeat for each tile in the row
			{
				bufferGraphics.setClip(px, startY, tileWidth, tileHeight);

				// Layers are drawn from the highest index down, so layer 0 ends up on top.
				for (int layer = tileLayers.length - 1; layer >= 0; layer--) {
					int tile;
					// A cell value of 0 is empty. Value n draws source tile n-1. With 8 tiles per
					// row, n=10 takes column 1, row 1 of the image.
					if ((tile = tileLayers[layer][startingTileIndex]) != 0) {
						bufferGraphics.drawImage(
							tileImages[layer],
							px - ((tile - 1) % tilesPerRow[layer]) * tileWidth,
							startY - ((tile - 1) / tilesPerRow[layer]) * tileHeight,
							Graphics.TOP | Graphics.LEFT
						);
					}
				}

				// Position and bounds checking
				startingTileIndex++;

				if ((px += tileWidth) == bufferWidth) px = 0;
			} while (--columnsLeft != 0);

			startingTileIndex += tileColumns - columns;

			if ((startY += tileHeight) == bufferHeight) startY = 0;
		} while (--rows != 0);

		bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
	}

	private void refreshBuffer() {
		int vx;
		int vy;
		int columns = 0;
		int rows = 0;

		if ((vx = Math.abs(scrollX)) + bufferWidth <= mapPixelWidth) { // If the view is not at the right map edge
			columns = bufferWidth / tileWidth;
		} else { // If the view is at the map's right edge
			// At the right edge a partial column counts as a whole one. Map 640, vx 500, tile 32:
			// 140/32 = 4 with remainder 12, so 5 columns.
			columns = (mapPixelWidth - vx) / tileWidth;

			if ((mapPixelWidth - vx) % tileWidth != 0) columns++;
		}

		if ((vy = Math.abs(scrollY)) + bufferHeight <= mapPixelHeight) { // If the view is not at the bottom map edge
			rows = bufferHeight / tileHeight;
		} else { // If the view is at the map's bottom edge
			rows = (mapPixelHeight - vy) / tileHeight;

			if ((mapPixelHeight - vy) % tileHeight != 0) rows++;
		}

		// x; y; columns; rows; startingTileIndex
		bufferOffsetX = 0;
		bufferOffsetY = 0;
		renderTiles(0, 0, columns, rows, (vx / tileWidth) + (vy / tileHeight) * tileColumns);

		// Reset redraw
		anchorX = -(Math.abs(lastScrollX = scrollX) & -32);
		anchorY = -(Math.abs(lastScrollY = scrollY) & -32);
		bufferReady = true;
	}
}
