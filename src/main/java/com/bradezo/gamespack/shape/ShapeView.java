/*
 * A shape puzzle view. It decodes the current background to the board size and cuts it into a grid
 * of tiles. Tiles with enough non-zero pixels become groups, sparser tiles merge into a
 * neighbouring group, and every group is scattered below the board for the player to drag back.
 * rebuildBoard runs mergeGroups, sliceBitmaps and scatterGroups in that order; they share the
 * tiles array, the groups list and groupCount. Touches go through selectAt, then dragGroup, which
 * snaps a group home within 5 pixels, and on release isSolved compares every group with its
 * origin.
 */
package com.bradezo.gamespack.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import support.BitmapDecoder;
import support.PixelBitmap;

import java.util.LinkedList;
import java.util.Random;

public class ShapeView extends View {
	/**
	 * Indexed row * columns + column; rebuilt on every mergeGroups call.
	 */
	private Tile tiles[];
	/**
	 * Holds TileRefs of tiles whose fill is above zero but below the threshold, waiting to join a
	 * neighbouring group.
	 */
	protected LinkedList pending;
	/**
	 * A group's position in this list equals its TileGroup index and the groupIndex of its tiles,
	 * so groups.get(tile.getGroupIndex()) finds a tile's group.
	 */
	protected LinkedList groups;
	private PixelBitmap pieces[];
	private Point origins[], positions[];
	/**
	 * tileWidth and tileHeight come from integer division, so leftover pixels belong to no tile;
	 * for example 1080 / 7 gives 154, leaving the last 2 columns of pixels uncut.
	 */
	int boardWidth, rows, columns, tileCount, tileWidth, tileHeight;
	/**
	 * Static, so the value is shared by every instance of this view.
	 */
	static int boardHeight;
	/**
	 * The last point that dragGroup moved the selected group to; each move adds only the change
	 * since this point.
	 */
	int touchX, touchY;
	Bitmap boardBitmap, tileBitmaps[];
	int boardPixels[], tilePixels[];
	/**
	 * Bit flags for Tile.edges: a side is flagged when the tile has a non-zero pixel on that
	 * border and a neighbour cell exists beyond it.
	 */
	final int edgeUp = 1, edgeDown = 2, edgeLeft = 4, edgeRight = 8;
	/**
	 * 1 while a group is held, from a successful selectAt on ACTION_DOWN until ACTION_UP.
	 */
	int dragging = 0;
	/**
	 * selected indexes groups and starts at 0, so group 0 is drawn on top until something is
	 * touched.
	 */
	private int selected, tilePixelCount, groupCount = 0;
	public static final ThreadLocal<Context> contextHolder = new ThreadLocal();
	private ViewGroup.LayoutParams buttonParams;
	Matrix matrix;
	Random random;

	public ShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setContext(Context c) {
		contextHolder.set(c);
	}

	/**
	 * posX and posY hold the top-left corner of the grid cell. width and height run from that
	 * corner to the last non-zero column and row. The offsets give the cell's place inside its
	 * group's bounding box.
	 */
	public static class Tile {
		private float fill;
		private int groupIndex, posX, posY, offsetX, offsetY, width, height, edges;

		/* Tile Constructor */
		public Tile() {
			this.edges = 0;
			this.height = 0;
			this.width = 0;
			this.posY = 0;
			this.posX = 0;
			this.fill = 0.0f;
			// -1 marks a tile that belongs to no group; tryJoin tests for it.
			this.groupIndex = -1;
		}

		/* Getters */
		public int getEdges() {
			return edges;
		}

		public float getFill() {
			return fill;
		}

		public int getGroupIndex() {
			return groupIndex;
		}

		public int getHeight() {
			return height;
		}

		public int getOffsetX() {
			return offsetX;
		}

		public int getOffsetY() {
			return offsetY;
		}

		public int getWidth() {
			return width;
		}

		/* Setters */
		public void setFill(float setTo) {
			this.fill = setTo;
		}

		public void setGroupIndex(int setTo) {
			this.groupIndex = setTo;
		}

		public void setHeight(int setTo) {
			this.height = setTo;
		}

		public void setOffsetX(int setTo) {
			this.offsetX = setTo;
		}

		public void setOffsetY(int setTo) {
			this.offsetY = setTo;
		}

		public void setWidth(int setTo) {
			this.width = setTo;
		}

		public void setPosX(int setTo) {
			this.posX = setTo;
		}

		public void setPosY(int setTo) {
			this.posY = setTo;
		}
	}

	/**
	 * Wraps a tile index so it can be stored in the untyped LinkedLists.
	 */
	protected static class TileRef {
		public int tileIndex;

		/* TileRef Constructor */
		public TileRef(int setTo) {

			this.tileIndex = setTo;
		}

		/* TileRef Methods */
		public int getTileIndex() {
			return this.tileIndex;
		}
	}

	/**
	 * x and y are the group's current top-left corner, and originX and originY are its solved
	 * position. placed becomes true once dragGroup snaps the group home.
	 */
	protected static class TileGroup {
		protected int height, size, index, x, y, width, originX, originY;
		protected boolean placed;
		protected LinkedList tiles;

		/* TileGroup Constructor */
		public TileGroup(int which) {

			this.index = which;
			this.tiles = new LinkedList();
			this.size = 0;
			this.placed = false;
		}

		/* TileGroup Methods */
		public void addTile(int which) {

			TileRef t = new TileRef(which);
			tiles.add(t);
			size++;
		}

		public int getTile(int i) {

			return ((TileRef) tiles.get(i)).getTileIndex();
		}

		public int getSize() {
			return this.size;
		}

		public int getHeight() {
			return this.height;
		}

		public int getX() {
			return this.x;
		}

		public int getY() {
			return this.y;
		}

		public int getOriginX() {
			return this.originX;
		}

		public int getOriginY() {
			return this.originY;
		}

		public int getWidth() {
			return this.width;
		}

		public boolean isPlaced() {

			return this.placed;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public void setX(int setTo) {
			this.x = setTo;
		}

		public void setY(int setTo) {
			this.y = setTo;
		}

		public void setOriginX(int setTo) {
			this.originX = setTo;
		}

		public void setOriginY(int setTo) {
			this.originY = setTo;
		}

		public void setWidth(int width) {
			this.width = width;
		}
	}

	/**
	 * boardPixels must already hold the board image. groupCount is not reset here; rebuildBoard
	 * zeroes it first, because createTiles and tryJoin number new groups from it.
	 */
	private void mergeGroups() {

		int current, requeued = 0;
		boolean merged;

		tiles = new Tile[tileCount];
		pending = new LinkedList();
		groups = new LinkedList();

		createTiles();

		// requeued counts pending tiles that failed in a row and returns to 0 on any join; an
		// empty queue skips the loop. A queued tile whose fill an earlier join already raised
		// fails the test below, so it is dropped without being requeued.
		while (requeued < pending.size()) {

			TileRef t = (TileRef) pending.removeFirst();
			current = t.getTileIndex();
			merged = false;

			// Tiles below the fill threshold must join a neighbour through an edge where their
			// pixels touch; they are requeued until a neighbour reaches the threshold. Once every
			// queued tile has been requeued with no join in between, none can join any more: the
			// loop ends, and those tiles, like the empty ones, join no group.
			if (tiles[current].getFill() < ShapeMain.fillThreshold) {
				// Neighbours are tried right, down, left, then up, and the first success stops the
				// search. The edge flags are set only where that neighbour exists, so each index
				// stays inside the grid.
				if ((tiles[current].getEdges() & edgeRight) != 0)
					merged = tryJoin(current, current + 1);

				if (!merged && (tiles[current].getEdges() & edgeDown) != 0)
					merged = tryJoin(current, current + columns);

				if (!merged && (tiles[current].getEdges() & edgeLeft) != 0)
					merged = tryJoin(current, current - 1);

				if (!merged && (tiles[current].getEdges() & edgeUp) != 0)
					merged = tryJoin(current, current - columns);

				if (!merged)
					pending.addLast(t);
				requeued = merged ? 0 : requeued + 1;
			}
		}

		// Example: tiles at (0,0) of size 100x80 and (100,0) of size 60x80 give x 0, y 0, width
		// 160, height 80, and offsets 0 and 100.
		for (int i = 0; i < groupCount; i++) {
			TileGroup g = (TileGroup) groups.get(i);
			int minX, minY, maxX, maxY;

			// The result is the group's bounding box, which becomes both its current and its solved
			// position.
			minX = tiles[g.getTile(0)].posX;
			minY = tiles[g.getTile(0)].posY;

			maxX = tiles[g.getTile(0)].posX
					+ tiles[g.getTile(0)].getWidth();
			maxY = tiles[g.getTile(0)].posY
					+ tiles[g.getTile(0)].getHeight();

			for (int j = 1; j < g.getSize(); j++) {
				if (minX > tiles[g.getTile(j)].posX)
					minX = tiles[g.getTile(j)].posX;

				if (minY > tiles[g.getTile(j)].posY)
					minY = tiles[g.getTile(j)].posY;

				if (maxX < tiles[g.getTile(j)].posX
						+ tiles[g.getTile(j)].getWidth())
					maxX = tiles[g.getTile(j)].posX
							+ tiles[g.getTile(j)].getWidth();

				if (maxY < tiles[g.getTile(j)].posY
						+ tiles[g.getTile(j)].getHeight())
					maxY = tiles[g.getTile(j)].posY
							+ tiles[g.getTile(j)].getHeight();
			}

			g.setWidth(maxX - minX);
			g.setHeight(maxY - minY);
			g.setX(minX);
			g.setY(minY);

			g.setOriginX(minX);
			g.setOriginY(minY);

			// onDraw and selectAt find each tile at the group position plus these offsets.
			for (int j = 0; j < g.getSize(); j++) {

				tiles[g.getTile(j)].setOffsetX(tiles[g.getTile(j)].posX
						- minX);
				tiles[g.getTile(j)].setOffsetY(tiles[g.getTile(j)].posY
						- minY);
			}
		}
	}

	/**
	 * Returns true when currentTile has entered a group, either the target's group or a new group
	 * holding both tiles; otherwise returns false and the caller tries the next flagged edge.
	 */
	private boolean tryJoin(int currentTile, int targetTile) {

		// A target at or above the threshold already belongs to a group, so the current tile joins
		// that group and is raised to fillThreshold + 0.01 so it no longer counts as pending.
		if (tiles[targetTile].getFill() >= ShapeMain.fillThreshold) {
			TileGroup g = (TileGroup) groups.get(tiles[targetTile]
					.getGroupIndex());
			g.addTile(currentTile);
			tiles[currentTile].setFill((float) (ShapeMain.fillThreshold + 0.01));
			tiles[currentTile].setGroupIndex(tiles[targetTile].getGroupIndex());
			return true;
		}

		else if (tiles[targetTile].getGroupIndex() == -1) {
			// Both tiles are ungrouped, so they can found a group if their fills add up to the
			// threshold; with a threshold of 0.5, fills of 0.3 and 0.25 make 0.55 and form a
			// group.
			if ((tiles[targetTile].getFill() + tiles[currentTile].getFill()) >= ShapeMain.fillThreshold) {
				TileGroup g = new TileGroup(groupCount);
				groups.add(g);
				g.addTile(currentTile);
				tiles[currentTile].setGroupIndex(groupCount);
				groupCount++;

				g.addTile(targetTile);
				tiles[targetTile].setFill((float) (ShapeMain.fillThreshold + 0.01));
				tiles[targetTile].setGroupIndex(tiles[currentTile]
						.getGroupIndex());
				return true;
			}
		}

		return false;
	}

	/**
	 * True only when every group sits exactly at its origin; with no groups it is true.
	 */
	private boolean isSolved() {

		for (int i = 0; i < groupCount; i++) {
			TileGroup g = (TileGroup) groups.get(i);

			if (g.getX() != g.getOriginX() || g.getY() != g.getOriginY())
				return false;
		}

		return true;

	}

	/**
	 * A pixel counts when its int value is non-zero, so opaque black counts as well.
	 */
	private void createTiles() {

		int tileIndex, pixelOffset;

		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++) {

				tileIndex = (r * columns) + c;

				int y = r * tileHeight;
				int x = c * tileWidth;

				// Index of the cell's top-left pixel in the row-major boardPixels array.
				pixelOffset = x + y * boardWidth;

				tiles[tileIndex] = new Tile();
				tiles[tileIndex].setPosX(c * tileWidth);
				tiles[tileIndex].setPosY(r * tileHeight);

				int pixelCount = 0, right = 0, bottom = 0;

				for (int by = 0; by < tileHeight; by++)
					for (int bx = 0; bx < tileWidth; bx++) {

						if (boardPixels[pixelOffset + bx + (by * boardWidth)] != 0) {
							pixelCount++;

							// Width and height stretch from the cell corner to the furthest
							// non-zero pixel, so a tile with pixels only at its far side still
							// covers the blank area before them.
							right = (bx > right ? bx : right);
							bottom = (by > bottom ? by : bottom);

							if (bx == 0 && c != 0)
								tiles[tileIndex].edges |= edgeLeft;

							if (bx == (tileWidth - 1) && c != (columns - 1))
								tiles[tileIndex].edges |= edgeRight;

							if (by == 0 && r != 0)
								tiles[tileIndex].edges |= edgeUp;

							if (by == (tileHeight - 1) && r != (rows - 1))
								tiles[tileIndex].edges |= edgeDown;
						}
					}

				/* Pixel dimensions of the current tile */
				tiles[tileIndex].setWidth(right + 1);
				tiles[tileIndex].setHeight(bottom + 1);

				// A tile with no non-zero pixel on any inner border keeps fill 0 and joins no
				// group or queue, even if it holds pixels inside; on a 1x1 grid no tile has an
				// inner border.
				if (tiles[tileIndex].getEdges() != 0) {
					// Fill is the opaque fraction of the tile. For example, 1800 opaque pixels of
					// 3600 gives 0.5, compared against ShapeMain.fillThreshold.
					tiles[tileIndex].setFill((float) pixelCount / tilePixelCount);

					if (tiles[tileIndex].getFill() >= ShapeMain.fillThreshold) {
						TileGroup g = new TileGroup(groupCount);
						groups.add(g);
						g.addTile(tileIndex);
						tiles[tileIndex].setGroupIndex(groupCount);
						groupCount++;
					} else if (tiles[tileIndex].getFill() > 0.0f) {
						TileRef t = new TileRef(tileIndex);
						pending.add(t);
					}
				}
			}
	}

	/**
	 * The SRC_IN colour filter keeps the board image's alpha but replaces its colour with one
	 * fixed colour, giving a tinted silhouette. The catch hides failures such as a null
	 * boardBitmap after recycleAll.
	 */
	private void drawBoardOverlay(Canvas canvas) {
		try {
			Paint p = new Paint();

			p.setColorFilter(new PorterDuffColorFilter(0x80c0c0c0,
					PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(boardBitmap, matrix, p);
		} catch (Exception e) {
		}
	}

	/**
	 * Recomputes the grid size before initBoard, which reads the same ShapeMain values again.
	 */
	public void resetBoard() {
		rows = ShapeMain.gridCols;
		columns = ShapeMain.gridRows;
		tileCount = rows * columns;
		Log.w("Pause start\n", "");
		initBoard();
		Log.w("Pause end\n", "");
	}

	/**
	 * Returns true for the first group in list order that is not placed, whose bounding box holds
	 * the point, and whose tile has a non-zero pixel under it. A transparent hit lets the search
	 * go on to later groups.
	 */
	public boolean selectAt(int x, int y) {

		int which = -1;

		for (int i = 0; i < groupCount; i++) {
			TileGroup g = (TileGroup) groups.get(i);
			Tile t = tiles[g.getTile(0)];

			if (x >= g.getX() && x < g.getX() + g.getWidth()) {
				if (y >= g.getY() && y < g.getY() + g.getHeight()) {
					if (!g.isPlaced()) {

						/* Determines which tile in the group has been selected */
						which = -1;
						for (int j = 0; j < g.getSize(); j++) {
							t = tiles[g.getTile(j)];

							if (x - g.getX() >= t.getOffsetX()
									&& x - g.getX() < t.getOffsetX()
											+ t.getWidth()) {
								if (y - g.getY() >= t.getOffsetY()
										&& y - g.getY() < t.getOffsetY()
												+ t.getHeight()) {
									which = j;
									break;
								}
							}
						}

						if (which != -1) {
							/* Check if the touch is within the mask of the tile */
							pieces[g.getTile(which)].getBitmap().getPixels(
									tilePixels, 0, t.getWidth(), 0, 0,
									t.getWidth(), t.getHeight());

							// Row-major index inside the tile bitmap; a touch 10 px right of and 5
							// px below the tile corner in a 40-wide tile reads index 5 * 40 + 10 =
							// 210.
							int pixelIndex = ((y - g.getY()) - t.getOffsetY())
									* t.getWidth()
									+ (x - g.getX() - t.getOffsetX());

							if (tilePixels[pixelIndex] != 0) {

								selected = i;
								touchX = x;
								touchY = y;
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Frees the bitmaps and buffers built by initBoard. The loops use the current rows and
	 * columns, so these must still match the arrays. Afterwards drawing and touches fail inside
	 * their catch blocks until initBoard runs again.
	 */
	public void recycleAll() {

		boardPixels = tilePixels = null;
		origins = positions = null;

		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++) {

				int tileIndex = (r * columns) + c;

				if (tileBitmaps[tileIndex] != null) {

					tileBitmaps[tileIndex].recycle();
					tileBitmaps[tileIndex] = null;
				}

				if (pieces[tileIndex] != null) {

					pieces[tileIndex].recycle();
					pieces[tileIndex] = null;
				}
			}

		tileBitmaps = null;
		pieces = null;
		random = null;
		matrix = null;
		pending.clear();
		pending = null;
		groups.clear();
		groups = null;
		tiles = null;
		boardBitmap.recycle();
		boardBitmap = null;
	}

	/**
	 * Each axis moves only if its new coordinate stays inside the limits, so a blocked axis keeps
	 * its old value while the other one still moves.
	 */
	public void dragGroup(int x, int y) {

		TileGroup g = (TileGroup) groups.get(selected);

		if (!g.isPlaced()) {

			int newX = g.getX() + (x - touchX);
			int newY = g.getY() + (y - touchY);

			// Handle the bounds of the view
			if (newX > 0 && newX < (boardWidth - 50))
				g.setX(newX);
			if (newY > 0 && newY < (ShapeMain.screenHeight - 100))
				g.setY(newY);

			touchX = x;
			touchY = y;

			int dragX = g.getX() - g.getOriginX();
			int dragY = g.getY() - g.getOriginY();

			// Example: origin (100,200) and group at (103,196) give offsets 3 and -4, both within
			// 5, so the group snaps to its origin. Once placed, selectAt no longer picks it up.
			if (dragX >= -5 && dragX <= 5 && dragY >= -5 && dragY <= 5) {
				g.setX(g.getOriginX());
				g.setY(g.getOriginY());
				ShapeMain.musicRequested = true;
				g.placed = true;
			}
		}
	}

	/**
	 * tilePixels is reused as the copy buffer for every tile, so each bitmap is created before the
	 * next copy overwrites it. Each cell is copied one row at a time, moving src by boardWidth and
	 * dst by tileWidth.
	 */
	public void sliceBitmaps() {

		int src, dst;

		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++) {

				int tileIndex = (r * columns) + c;

				src = (c * tileWidth) + (r * tileHeight * boardWidth);
				dst = 0;

				for (int i = 0; i < tileHeight; i++) {
					System.arraycopy(boardPixels, src, tilePixels, dst,
							tileWidth);

					src += boardWidth;
					dst += tileWidth;
				}

				tileBitmaps[tileIndex] = Bitmap.createBitmap(tilePixels,
						tileWidth, tileHeight, Bitmap.Config.ARGB_8888);

				// Default destination for each tile, beside or below the board
				Point p = new Point();

				// A board taller than it is wide puts each tile's default spot 5 px to the right
				// of the board; otherwise it goes 5 px below.
				if (boardHeight > boardWidth) {
					p.x = (c * tileWidth) + boardWidth + 5;
					p.y = r * tileHeight;
				} else {
					p.x = c * tileWidth;
					p.y = (r * tileHeight) + boardHeight + 5;
				}

				// origins and positions get the same Point object for each tile.
				origins[tileIndex] = p;
				positions[tileIndex] = p;
			}

		/* Create and place PixelBitmaps */
		for (int r = 0; r < tileCount; r++)
			pieces[r] = new PixelBitmap(tileBitmaps[r], origins[r],
					positions[r]);
	}

	/**
	 * Puts each group in the band from boardHeight to 1.5 * boardHeight. Random is created once
	 * and reused.
	 */
	public void scatterGroups() {

		int x, y, verticalRange;

		for (int i = 0; i < groupCount; i++) {
			TileGroup g = (TileGroup) groups.get(i);

			if (random == null)
				random = new Random();

			// This equals boardHeight / 2; for a board 900 high, y starts anywhere from 900 to
			// 1349.
			verticalRange = (boardHeight + (boardHeight / 2)) - boardHeight;

			int horizontalRange = boardWidth - g.getWidth();
			// Keeps the whole group inside the board width; a 1080 board and a 300-wide group give
			// x from 0 to 779.
			x = (horizontalRange > 0 ? random.nextInt(horizontalRange) : 0);
			y = boardHeight + random.nextInt(verticalRange);

			// There are cases where an item gets placed too close to the
			// bottom, so check and set if necessary.
			if ((y + g.getHeight()) > (boardHeight + (boardHeight / 2)))
				y = (boardHeight + (boardHeight / 2)) - g.getHeight();

			g.setX(x);
			g.setY(y);
		}
	}

	/**
	 * Does nothing unless ShapeMain.colorButtonLocal holds a view, because that view's layout
	 * height is subtracted when sizing the board.
	 */
	public void initBoard() {
		if (ShapeMain.colorButtonLocal.get() != null) {
			if (matrix == null)
				matrix = new Matrix();

			rows = ShapeMain.gridCols;
			columns = ShapeMain.gridRows;

			tileCount = rows * columns;
			pieces = new PixelBitmap[tileCount];
			origins = new Point[tileCount];
			positions = new Point[tileCount];

			tileBitmaps = new Bitmap[tileCount];

			buttonParams = ShapeMain.colorButtonLocal.get().getLayoutParams();

			// The board uses two thirds of the height left after subtracting the layout height and
			// topInset; the rest is room for scattered groups.
			boardHeight = (((ShapeMain.displayMetrics.heightPixels - buttonParams.height) - ShapeMain.topInset) * 2) / 3;
			boardWidth = ShapeMain.displayMetrics.widthPixels;

			boardPixels = new int[boardWidth * boardHeight];

			tileWidth = boardWidth / columns;
			tileHeight = boardHeight / rows;

			tilePixels = new int[tileWidth * tileHeight];
			tilePixelCount = tileWidth * tileHeight;

			rebuildBoard();
		}
	}

	/**
	 * On OutOfMemoryError it runs the garbage collector and repeats the steps once; if the repeat
	 * fails, the error propagates.
	 */
	public void rebuildBoard() {

		PixelBitmap.resetCounter();

		try {
			boardBitmap = BitmapDecoder.decodeSampledResource(
					getResources(), ShapeMain.currentBackground, boardWidth,
					boardHeight);
			boardBitmap = Bitmap.createScaledBitmap(boardBitmap, boardWidth,
					boardHeight, true);

			boardBitmap.getPixels(boardPixels, 0, boardWidth, 0, 0, boardWidth,
					boardHeight);
			// mergeGroups numbers new groups from groupCount, so it must start at zero here.
			groupCount = 0;

			mergeGroups();
			sliceBitmaps();
			scatterGroups();

		} catch (OutOfMemoryError e) {

			System.gc();
			boardBitmap = BitmapDecoder.decodeSampledResource(
					getResources(), ShapeMain.currentBackground, boardWidth,
					boardHeight);
			boardBitmap = Bitmap.createScaledBitmap(boardBitmap, boardWidth,
					boardHeight, true);

			boardBitmap.getPixels(boardPixels, 0, boardWidth, 0, 0, boardWidth,
					boardHeight);
			groupCount = 0;

			mergeGroups();
			sliceBitmaps();
			scatterGroups();
		}
	}

	/**
	 * The view background comes from ShapeMain.pickedColor. Any exception, for example with no
	 * groups or after recycleAll, ends drawing quietly for that frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		int tileIndex;

		try {

			canvas.drawColor(ShapeMain.pickedColor);

			if (ShapeMain.canMove)
				drawBoardOverlay(canvas);

			for (int i = 0; i < groupCount; i++) {
				if (i != selected) {
					TileGroup g = (TileGroup) groups.get(i);

					for (int j = 0; j < g.getSize(); j++) {

						tileIndex = g.getTile(j);

						PixelBitmap pieceBitmap = pieces[tileIndex];
						int posX = g.getX() + tiles[tileIndex].getOffsetX();
						int posY = g.getY() + tiles[tileIndex].getOffsetY();

						if (pieceBitmap != null)
							canvas.drawBitmap(pieceBitmap.getBitmap(), posX,
									posY, null);

					}
				}
			}

			// The selected group is drawn last so it stays on top
			TileGroup g = (TileGroup) groups.get(selected);
			for (int j = 0; j < g.getSize(); j++) {
				tileIndex = g.getTile(j);

				PixelBitmap pieceBitmap = pieces[tileIndex];
				int posX = g.getX() + tiles[tileIndex].getOffsetX();
				int posY = g.getY() + tiles[tileIndex].getOffsetY();

				if (pieceBitmap != null)
					canvas.drawBitmap(pieceBitmap.getBitmap(), posX, posY, null);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Always returns true so the view keeps receiving the rest of the gesture, and it redraws
	 * after every event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		TileGroup g;

		try {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (dragging == 0) {
					if (selectAt(x, y)) {
						dragging = 1;
					}
				}

				break;

			case MotionEvent.ACTION_MOVE:
				if (dragging == 1) {
					g = (TileGroup) groups.get(selected);

					int deltaY = y - touchY;
					int deltaX = x - touchX;

					// A vertical move is allowed only while the group's bottom stays above the
					// height left after the layout height and topInset are taken off. Otherwise
					// touchY is passed so that only x can change.
					if ((g.getY() + g.getHeight() + deltaY) < ShapeMain.displayMetrics.heightPixels
							- buttonParams.height - ShapeMain.topInset) {

						// If the right edge, less 30 px, would pass the screen width, touchX is
						// passed so x holds still. When both checks fail no call is made and
						// touchX and touchY are left unchanged.
						if (g.getX() + g.getWidth() + deltaX - 30 < ShapeMain.displayMetrics.widthPixels)
							dragGroup(x, y);
						else
							dragGroup(touchX, y);
					}

					else {
						if (g.getX() + g.getWidth() + deltaX - 30 < ShapeMain.displayMetrics.widthPixels)
							dragGroup(x, touchY);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				if (dragging == 1) {
					// The solved check runs only after a drag, and a match sets
					// ShapeMain.soundRequested.
					if (isSolved())
						ShapeMain.soundRequested = true;

					dragging = 0;
				}
				break;
			}

			invalidate();
		} catch (Exception e) {
		}

		return true;
	}
}
