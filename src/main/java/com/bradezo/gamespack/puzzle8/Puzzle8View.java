/*
 * Draws the puzzle board and handles its taps: init() sizes a grid from the static values in
 * Puzzle8Main, splitImage() scales the level picture to the board and cuts it into one bitmap per
 * cell, and shuffle() scrambles the tiles with random legal slides. The tile whose index equals
 * emptyTile (tileCount - 1) is the hole and is not drawn. A tap slides the touched tile into the
 * hole when the two are adjacent, and a solved board sets Puzzle8Main.levelCompleted for the
 * activity's poll to act on.
 */
package com.bradezo.gamespack.puzzle8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import support.BitmapTile;

import java.util.Objects;
import java.util.Random;

import common.GameData;

public class Puzzle8View extends View {
	Random random;
	/**
	 * homePoints and tilePoints hold the same Point object at each index.
	 */
	Point[] homePoints;
	Point[] tilePoints;
	/**
	 * pixels holds the whole scaled picture row by row; tilePixels is a one-tile scratch buffer
	 * reused for every cell.
	 */
	int[] pixels, tilePixels;
	Bitmap[] tileBitmaps;
	static int viewHeight;
	public final static ThreadLocal<Context> contextHolder = new ThreadLocal<>();
	/**
	 * emptyTile is the tile index treated as the hole; emptyIndex is the array slot where the hole
	 * currently sits.
	 */
	int rows, columns, viewWidth, tileWidth, tileHeight, tileCount, emptyTile,
			emptyIndex;
	private BitmapTile[] tiles;

	public Puzzle8View(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		random = new Random();
	}

	/**
	 * The board counts as solved when every tile's origin equals its target; a null tile or array
	 * counts as not solved.
	 */
	private boolean isSolved() {
		try {
			for (int i = 0; i < tileCount; i++) {
				BitmapTile tile = tiles[i];
				if (tile.getOriginX() != tile.getTargetX()
						|| tile.getOriginY() != tile.getTargetY()) {
					return false;
				}
			}
			return true;
		} catch (NullPointerException e) {
			return false;
		}
	}

	private void splitImage() {
		BitmapTile.resetCounter();
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					Puzzle8Main.imageResId);
			if (bitmap != null) {
				// The picture is stretched to exactly the board size, without keeping its aspect
				// ratio, and its pixels are copied into pixels before both bitmaps are recycled.
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, viewWidth,
						viewHeight, true);
				bitmap.recycle();
				scaled.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth,
						viewHeight);
				scaled.recycle();
				for (int y = 0; y < rows; y++) {
					for (int x = 0; x < columns; x++) {
						int index = y * columns + x;
						// Top-left pixel of cell (x, y) in the flat array. Example: viewWidth
						// 1080, tileWidth 360, tileHeight 446, cell (1, 2) starts at 360 + 2 * 446
						// * 1080 = 963720.
						int source = x * tileWidth + y * tileHeight * viewWidth;
						int target = 0;
						// copy the tile's pixel rows out of the full image
						for (int i = 0; i < tileHeight; i++, target += tileWidth)
							System.arraycopy(pixels, source + i * viewWidth,
									tilePixels, target, tileWidth);
						tileBitmaps[index] = Bitmap.createBitmap(tilePixels,
								tileWidth, tileHeight, Bitmap.Config.RGB_565);
						Point point = new Point();
						point.x = x * tileWidth;
						point.y = y * tileHeight;
						homePoints[index] = point;
						tilePoints[index] = point;
					}
				}
				for (int i = 0; i < tileCount; i++) {
					tiles[i] = new BitmapTile(tileBitmaps[i], homePoints[i],
							tilePoints[i]);
				}
				// The tiles start at their home positions, so the shuffle begins from the solved
				// layout.
				shuffle();
			}
		} catch (Exception ce) {
		}
	}

	/**
	 * Swaps the two array slots and exchanges the tiles' origins, so each tile's slot and its
	 * drawn position move together.
	 */
	private void swapTiles(int first, int second) {
		BitmapTile temp;
		Point point = new Point();
		temp = tiles[first];
		tiles[first] = tiles[second];
		tiles[second] = temp;
		point.x = tiles[first].getOriginX();
		point.y = tiles[first].getOriginY();
		tiles[first].setOriginX(tiles[second].getOriginX());
		tiles[first].setOriginY(tiles[second].getOriginY());
		tiles[second].setOriginX(point.x);
		tiles[second].setOriginY(point.y);
	}

	/**
	 * The loops use rows and columns from the last init(); with no init() they run zero times.
	 */
	public void release() {
		pixels = null;
		tilePixels = null;
		homePoints = null;
		tilePoints = null;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				int index = y * columns + x;
				if (tileBitmaps[index] != null) {
					tileBitmaps[index].recycle();
					tileBitmaps[index] = null;
				}
				if (tiles[index] != null) {
					tiles[index].recycle();
					tiles[index] = null;
				}
			}
		}
		tileBitmaps = null;
		tiles = null;
		random = null;
	}

	/**
	 * Random points whose cell is not next to the hole are drawn again, so the loop ends only
	 * after 100 slides succeed. Scrambling only with legal slides from the solved layout keeps the
	 * puzzle solvable.
	 */
	public void shuffle() {
		for (int i = 0; i < 100;) {
			int x = random.nextInt(viewWidth);
			int y = random.nextInt(viewHeight);
			// x is clamped to the last column because integer tile widths can leave a few pixels
			// at the right edge.
			int xx = Math.min(x / tileWidth, columns - 1);
			int yy = (y - Puzzle8Main.boardTop) / tileHeight;
			if (tryMoveTile(xx, yy)) {
				swapTiles(emptyIndex, yy * columns + xx);
				emptyIndex = yy * columns + xx;
				i++;
			}
		}
	}

	public void init() {
		try {
			// The menu button's height is part of the board height, so init() does nothing when no
			// button is stored for the calling thread.
			View view = Puzzle8Main.currentMenuButton.get();
			if (view != null) {
				rows = Puzzle8Main.rows;
				columns = Puzzle8Main.columns;
				tileCount = rows * columns;
				emptyTile = tileCount - 1;
				tiles = new BitmapTile[tileCount];
				homePoints = new Point[tileCount];
				tilePoints = new Point[tileCount];
				tileBitmaps = new Bitmap[tileCount];
				Puzzle8Main.imageResId = GameData.images
						.get(Puzzle8Main.imageIndex % GameData.images.size());
				// Example: on a 1080 x 1920 screen with a 135-px button and boardTop 0, the board
				// is 1080 x 1785; with 3 columns by 4 rows the tiles are 360 x 446, which leaves
				// one pixel row below the grid.
				viewHeight = Puzzle8Main.displayMetrics.heightPixels
						- Objects.requireNonNull(
								Puzzle8Main.currentMenuButton.get())
								.getLayoutParams().height
						- Puzzle8Main.boardTop;
				viewWidth = Puzzle8Main.displayMetrics.widthPixels;
				pixels = new int[viewWidth * viewHeight];
				tileWidth = viewWidth / columns;
				tileHeight = viewHeight / rows;
				tilePixels = new int[tileWidth * tileHeight];
				splitImage();
			}
		} catch (NullPointerException ignored) {
		}
	}

	/**
	 * Checks left, right, up and down from cell (x, y) for the hole. On a match it stores the
	 * hole's slot in emptyIndex and returns true; otherwise emptyIndex is left as it was. An
	 * out-of-range neighbour is caught and gives false.
	 */
	boolean tryMoveTile(int x, int y) {
		try {
			if (x > 0 && emptyTile == tiles[y * columns + x - 1].getIndex()) {
				emptyIndex = y * columns + x - 1;
				return true;
			}
			if (x < columns - 1
					&& emptyTile == tiles[y * columns + x + 1].getIndex()) {
				emptyIndex = y * columns + x + 1;
				return true;
			}
			if (y > 0 && emptyTile == tiles[(y - 1) * columns + x].getIndex()) {
				emptyIndex = (y - 1) * columns + x;
				return true;
			}
			if (y < rows - 1
					&& emptyTile == tiles[(y + 1) * columns + x].getIndex()) {
				emptyIndex = (y + 1) * columns + x;
				return true;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.drawColor(Color.BLACK);
			for (int i = 0; i < tileCount; i++) {
				BitmapTile tile = tiles[i];
				// The hole is skipped, so the black background shows in its place.
				if (tile.getIndex() != emptyTile) {
					canvas.drawBitmap(tile.getBitmap(), tile.getOriginX(),
							tile.getOriginY(), null);
				}
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Only a finger lift moves a tile, and the cell is found the same way as in shuffle().
		// Returning true for every event keeps the view receiving the gesture until ACTION_UP.
		if (action == MotionEvent.ACTION_UP) {
			int xx = Math.min(x / tileWidth, columns - 1);
			int yy = (y - Puzzle8Main.boardTop) / tileHeight;
			try {
				if (tryMoveTile(xx, yy)) {
					swapTiles(emptyIndex, yy * columns + xx);
					emptyIndex = yy * columns + xx;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			// The solved check runs after every lift, and the activity's poll reads the flag.
			if (isSolved())
				Puzzle8Main.levelCompleted = true;
		}
		invalidate();
		return true;
	}

	/**
	 * Stores the context for the calling thread only.
	 */
	public void setContext(Context context) {
		contextHolder.set(context);
	}
}
