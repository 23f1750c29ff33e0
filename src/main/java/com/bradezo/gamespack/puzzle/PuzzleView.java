/*
 * Cuts the current puzzle image into a grid of equal tiles and lets the player drag one tile onto
 * another to swap their places. init sizes the panel from the screen metrics minus the hint button
 * height and topOffset, sizes the cells and calls loadImage. loadImage scales the picture to the
 * panel, copies each cell into its own bitmap, wraps each in a BitmapTile given its home cell, and
 * shuffles the tiles. Touch events run a two-state drag: down picks a tile, move drags it, and up
 * swaps it with the tile underneath or returns it home. After each drop the board is checked, and
 * a solved board sets PuzzleMain.musicPending for the activity to act on.
 */
package com.bradezo.gamespack.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import support.BitmapTile;

import java.util.Objects;
import java.util.Random;

import common.GameData;

public class PuzzleView extends View {
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    public static final ThreadLocal contextHolder = new ThreadLocal();
    static int panelHeight;
    Bitmap[] pieceBitmaps;
    /**
     * STATE_DRAGGING lasts from a down event on a tile until the next up event.
     */
    int state = STATE_IDLE;
    int[] tilePixels;
    private int targetIndex;
    /**
     * Slot of the dragged tile, which onDraw draws last; the touch handlers use each tile's
     * getIndex() as its slot in pieces, so the two must match.
     */
    private int selectedIndex;
    /**
     * Finger position inside the dragged tile, kept so the tile does not jump under the finger;
     * dragOffsetX is the horizontal part.
     */
    int dragOffsetY;
    int cellWidth;
    int dragOffsetX;
    int cellHeight;
    int[] pixels;
    private Point[] initialPoints;
    int pieceCount;
    private Point[] origins;
    int panelWidth;
    private BitmapTile[] pieces;
    /**
     * homeX and homeY hold the dragged tile's position when the drag began, used to snap it back
     * or to hand to the tile it swaps with.
     */
    int homeY;
    int rows;
    int columns;
    int homeX;
    Random random;

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
    }

    private boolean isSolved() {
        for (int i = 0; i < pieceCount; i++) {
            BitmapTile piece = pieces[i];
            // The board counts as solved only when every tile sits exactly, to the pixel, on its
            // target position.
            if (piece.getOriginX() != piece.getTargetX() || piece.getOriginY() != piece.getTargetY()) {
                return false;
            }
        }
        return true;
    }

    private void loadImage() {
        selectedIndex = 0;
        targetIndex = 0;
        BitmapTile.resetCounter();
        try {
            Bitmap loaded = BitmapFactory.decodeResource(getResources(), PuzzleMain.imageResId);
            if (loaded != null) {
                // The image is stretched to the panel size whatever its aspect ratio, and both
                // intermediate bitmaps are recycled once their pixels are read.
                Bitmap scaled = Bitmap.createScaledBitmap(loaded, panelWidth, panelHeight, true);
                loaded.recycle();
                // Stride panelWidth lays the rows end to end, so pixel (x, y) sits at y*panelWidth
                // + x.
                scaled.getPixels(pixels, 0, panelWidth, 0, 0, panelWidth, panelHeight);
                scaled.recycle();
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < columns; col++) {
                        int pieceIndex = row * columns + col;
                        // Example: panelWidth 480 with a 4×4 grid gives a cellWidth of 120. At row
                        // 1, col 2 with cellHeight 150, the start offset is 2*120 + 1*150*480 =
                        // 72240. Each copied line then advances by one full width.
                        int sourceOffset = col * cellWidth + row * cellHeight * panelWidth;
                        int destOffset = 0;
                        for (int y = 0; y < cellHeight; y++) {
                            System.arraycopy(pixels, sourceOffset, tilePixels, destOffset, cellWidth);
                            destOffset += cellWidth;
                            sourceOffset += panelWidth;
                        }
                        // tilePixels is reused for every tile, and each createBitmap call builds
                        // its bitmap from the current contents; RGB_565 stores no alpha, so tiles
                        // are opaque.
                        pieceBitmaps[pieceIndex] = Bitmap.createBitmap(tilePixels, cellWidth, cellHeight, Bitmap.Config.RGB_565);
                        Point targetPoint = new Point();
                        targetPoint.x = col * cellWidth;
                        targetPoint.y = row * cellHeight;
                        initialPoints[pieceIndex] = targetPoint;
                        // The same Point is given as both positions, so every tile starts on its
                        // own cell before the shuffle.
                        origins[pieceIndex] = targetPoint;
                    }
                }
                for (int i = 0; i < pieceCount; i++) {
                    pieces[i] = new BitmapTile(pieceBitmaps[i], initialPoints[i], origins[i]);
                }
                // Shuffling runs only after every tile exists.
                shuffle();
            }
        } catch (Exception ignored) {
        }
    }

    private void swapPieces(int firstIndex, int secondIndex, int targetX, int targetY, boolean shuffling) {
        Point tempPoint = new Point();
        if (shuffling) {
            // While shuffling, the two tiles simply exchange positions.
            tempPoint.x = pieces[firstIndex].getOriginX();
            tempPoint.y = pieces[firstIndex].getOriginY();
        } else {
            // After a drag the first tile's own position is wherever it was dropped, so the second
            // tile is sent to the drag's start point instead.
            tempPoint.x = targetX;
            tempPoint.y = targetY;
        }
        pieces[firstIndex].setOriginX(pieces[secondIndex].getOriginX());
        pieces[firstIndex].setOriginY(pieces[secondIndex].getOriginY());
        pieces[secondIndex].setOriginX(tempPoint.x);
        pieces[secondIndex].setOriginY(tempPoint.y);
    }

    public void release() {
        pixels = null;
        tilePixels = null;
        origins = null;
        initialPoints = null;
        // Walks the grid with the current rows and columns, recycling each tile bitmap and its
        // BitmapTile before the arrays are dropped.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int index = row * columns + col;
                if (pieceBitmaps[index] != null) {
                    pieceBitmaps[index].recycle();
                    pieceBitmaps[index] = null;
                }
                if (pieces[index] != null) {
                    pieces[index].recycle();
                    pieces[index] = null;
                }
            }
        }
        pieceBitmaps = null;
        pieces = null;
        random = null;
    }

    public void shuffle() {
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                // Walks every slot column by column: with rows 2 and columns 3, col 1 row 0 gives
                // slot 2. Each slot exchanges positions with a random slot; when it draws itself
                // nothing changes.
                int index = col * rows + row;
                int swapCol = random.nextInt(columns);
                int swapRow = random.nextInt(rows);
                int swapIndex = swapCol * rows + swapRow;
                if (index != swapIndex) {
                    BitmapTile piece = pieces[index];
                    swapPieces(index, swapIndex, piece.getOriginX(), piece.getOriginY(), true);
                }
            }
        }
    }

    /**
     * Runs only once the activity has set hintButtonHolder. Integer division drops leftover pixels,
     * so the tiles can fall a few pixels short of the right and bottom edges.
     */
    public void init() {
        try {
            final ThreadLocal hintButton = PuzzleMain.hintButtonHolder;
            if (hintButton.get() != null) {
                rows = PuzzleMain.gridRows;
                columns = PuzzleMain.gridColumns;
                pieceCount = rows * columns;
                pieces = new BitmapTile[pieceCount];
                origins = new Point[pieceCount];
                initialPoints = new Point[pieceCount];
                pieceBitmaps = new Bitmap[pieceCount];
                PuzzleMain.imageResId = GameData.puzzleImages.get(PuzzleMain.imageIndex % GameData.puzzleImages.size());
                Objects.requireNonNull((View) hintButton.get());
                ViewGroup.LayoutParams params = ((View) hintButton.get()).getLayoutParams();
                // Example: a 1080×1920 screen, a 135-pixel hint button and topOffset 0 give a
                // 1080×1785 panel; 4 columns and 5 rows then give 270×357 cells.
                panelHeight = PuzzleMain.displayMetrics.heightPixels - params.height - PuzzleMain.topOffset;
                panelWidth = PuzzleMain.displayMetrics.widthPixels;
                pixels = new int[panelWidth * panelHeight];
                cellWidth = panelWidth / columns;
                cellHeight = panelHeight / rows;
                tilePixels = new int[cellWidth * cellHeight];
                loadImage();
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            canvas.drawColor(Color.BLACK);
            for (int i = 0; i < pieceCount; i++) {
                // Every tile except the dragged one is drawn first so the dragged tile stays on
                // top; any exception, such as drawing before a board exists, leaves just the black
                // fill.
                if (i != selectedIndex) {
                    BitmapTile piece = pieces[i];
                    canvas.drawBitmap(piece.getBitmap(), piece.getOriginX(), piece.getOriginY(), null);
                }
            }
            canvas.drawBitmap(pieces[selectedIndex].getBitmap(), pieces[selectedIndex].getOriginX(), pieces[selectedIndex].getOriginY(), null);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                try {
                    if (state == STATE_IDLE) {
                        for (int i = 0; i < pieceCount; i++) {
                            BitmapTile piece = pieces[i];
                            // Hit tests use strict bounds, so a touch exactly on a tile edge does
                            // not select it; the loop stops at the first match in slot order.
                            if (touchX > piece.getOriginX() && touchX < piece.getOriginX() + piece.getWidth()
                                    && touchY > piece.getOriginY() && touchY < piece.getOriginY() + piece.getHeight()) {
                                selectedIndex = piece.getIndex();
                                homeX = piece.getOriginX();
                                homeY = piece.getOriginY();
                                // Example: a tile at (240, 300) touched at (260, 330) keeps an
                                // offset of (20, 30).
                                dragOffsetX = touchX - homeX;
                                dragOffsetY = touchY - homeY;
                                state = STATE_DRAGGING;
                                break;
                            }
                        }
                    }
                } catch (final NullPointerException ignored) {
                }
                break;
            case MotionEvent.ACTION_UP:
                try {
                    if (state == STATE_DRAGGING) {
                        // targetIndex starts as the dragged tile, and the loop skips the dragged
                        // tile, which still lies under the finger, to find the tile beneath it.
                        targetIndex = selectedIndex;
                        for (int i = 0; i < pieceCount; i++) {
                            BitmapTile piece = pieces[i];
                            if (piece.getIndex() != selectedIndex && touchX > piece.getOriginX() && touchX < piece.getOriginX() + piece.getWidth()
                                    && touchY > piece.getOriginY() && touchY < piece.getOriginY() + piece.getHeight()) {
                                targetIndex = piece.getIndex();
                                break;
                            }
                        }
                        if (selectedIndex != targetIndex) {
                            if (pieces[selectedIndex].getOriginX() != homeX
                                    || pieces[targetIndex].getOriginY() != homeY) {
                                // The dragged tile takes the target's position and the target
                                // moves to where the drag began.
                                swapPieces(selectedIndex, targetIndex, homeX, homeY, false);
                            } else {
                                // nothing moved: end the drag without checking for a solved puzzle
                                state = STATE_IDLE;
                                break;
                            }
                        } else {
                            // dropped on no other piece: snap back to where the drag started
                            pieces[selectedIndex].setOriginX(homeX);
                            pieces[selectedIndex].setOriginY(homeY);
                        }
                        if (isSolved()) {
                            // The activity's repeating task picks up this flag and advances the
                            // level.
                            PuzzleMain.musicPending = true;
                        }
                        state = STATE_IDLE;
                    }
                } catch (final NullPointerException npe) {
                    npe.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    if (state == STATE_DRAGGING) {
                        // The tile follows the finger minus the stored offset.
                        pieces[selectedIndex].setOriginX(touchX - dragOffsetX);
                        pieces[selectedIndex].setOriginY(touchY - dragOffsetY);
                    }
                } catch (final NullPointerException npe) {
                    npe.printStackTrace();
                }
                break;
        }
        // Every event causes a redraw, and returning true keeps the move and up events of the
        // gesture coming to this view.
        invalidate();
        return true;
    }

    public void setContext(Context c) {
        contextHolder.set(c);
    }
}
