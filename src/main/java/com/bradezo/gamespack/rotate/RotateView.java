/*
 * Cuts the current picture into a cols by rows grid on a square board as wide as the screen, and
 * turns each tile by random quarter turns. Tapping a tile turns it a further 90 degrees. initBoard
 * reads the static level fields of RotateMain, sizes the arrays and calls loadPieces, which slices
 * the pixels and then calls shuffle. onTouchEvent only marks a turn as pending; onDraw carries it
 * out and, once no tile is turned, sets RotateMain.soundPending so the activity moves to the next
 * level. recycle frees the bitmaps when the activity is destroyed.
 */
package com.bradezo.gamespack.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import support.RotatableBitmap;

import java.util.Random;

import common.GameData;

public class RotateView extends View {
    /**
     * Scratch buffer for a single tile, pieceWidth times pieceHeight ints, reused for every tile.
     */
    int[] piecePixels;
    private RotatableBitmap[] pieces;
    private Point[] homes;
    int pieceWidth;
    int pieceHeight;
    Bitmap[] bitmaps;
    /**
     * Equal to the screen width, so the board is square; static, so it is shared by every
     * instance.
     */
    static int squareSize;
    static int boardTop;
    int pieceCount;
    public final static ThreadLocal contextRef = new ThreadLocal();
    /**
     * The whole scaled picture as ARGB ints, width times squareSize of them, in row-major order.
     */
    int[] pixels;
    private Point[] positions;
    /**
     * Index of the tile in hand: onDraw draws it last and turns it when a turn is pending.
     */
    private int selected;
    private int target;
    /**
     * Set when a tap is released and used up by the next onDraw, so one tap gives one 90 degree
     * turn.
     */
    public boolean rotatePending = false;
    /**
     * 0 while waiting for a press, 1 while a tile is pressed.
     */
    int touchState = 0;
    int rows, cols, width;
    int originX, originY;
    int dragOffsetX, dragOffsetY;
    Random random;

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
    }

    /**
     * True only when every tile's rotation is exactly 0; the loop stops at the first tile that is
     * not. With pieceCount 0 it is true.
     */
    private boolean isSolved() {
        boolean solved = true;

        for (int i = 0; i < pieceCount; i++) {
            if (pieces[i].getRotation() != 0) {
                solved = false;
                break;
            }
        }
        return solved;
    }

    /**
     * Makes a new bitmap turned 90 degrees clockwise, since a positive Matrix.postRotate turns
     * clockwise on screen; the filter flag smooths the result.
     */
    public static Bitmap rotate90(RotatableBitmap r) {
        Bitmap b = r.getBitmap();

        Matrix m = new Matrix();
        m.postRotate(90);

        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    /**
     * The general form, which shuffle uses for turns of 90, 180 or 270 degrees.
     */
    public static Bitmap rotateBy(RotatableBitmap r, float degrees) {
        Bitmap b = r.getBitmap();

        Matrix m = new Matrix();
        m.postRotate(degrees);

        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    private void loadPieces() {
        Bitmap bitmap, scaled;
        int row, col;

        // onTouchEvent uses getIndex() as an index into pieces, so the counter is reset before the
        // pieces are built in array order.
        selected = 0;
        target = 0;
        RotatableBitmap.resetCounter();

        try {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    RotateMain.currentImage);

            if (bitmap != null) {
                // First scale specified Bitmap to fit the screen
                scaled = Bitmap.createScaledBitmap(bitmap, width, squareSize,
                        true);
                bitmap.recycle();

                // Fill the pixel array with the scaled bitmap
                scaled.getPixels(pixels, 0, width, 0, 0, width, squareSize);
                scaled.recycle();

                // Now, using the section of the pixels array that
                // corresponds to the tile in hand, recreate each tile and
                // its corresponding home and position point

                for (row = 0; row < rows; row++) {
                    for (col = 0; col < cols; col++) {
                        // Tiles are numbered row by row. With width 1080 and a 4x4 grid, each tile
                        // is 270 px, and the tile at row 1, column 2 starts at offset 270*1080+540
                        // = 292140.
                        int count = (row * cols) + col;
                        int offset = (row * pieceHeight * width) +
                                (col * pieceWidth);
                        int pieceOffset = 0;

                        // Copies one tile a line at a time: each line takes pieceWidth pixels,
                        // then the source offset moves ahead by a whole screen row.
                        for (int line = 0; line < pieceHeight; line++) {
                            System.arraycopy(pixels, offset, piecePixels,
                                    pieceOffset, pieceWidth);
                            pieceOffset += pieceWidth;
                            offset += width;
                        }
                        // RGB_565 keeps no alpha and uses 2 bytes per pixel.
                        Bitmap piece = Bitmap.createBitmap(piecePixels,
                                pieceWidth, pieceHeight,
                                Bitmap.Config.RGB_565);
                        bitmaps[count] = piece;
                        homes[count] = new Point();
                        homes[count].x = col * pieceWidth;
                        homes[count].y = boardTop + (row * pieceHeight);
                        // The position is the very same Point object as the home, not a copy.
                        positions[count] = homes[count];
                    }
                }

                // Finally, using the arrays populated from the above, build
                // the array of RotatableBitmap objects.

                for (int i = 0; i < pieceCount; i++) {
                    pieces[i] = new RotatableBitmap(bitmaps[i],
                            homes[i],
                            positions[i]);
                }

                // Turns every tile so the puzzle starts unsolved.
                shuffle();
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Called from RotateMain.onDestroy. random is set to null here too, and initBoard does not
     * create it again.
     */
    public void recycle() {

        pixels = null;
        piecePixels = null;
        homes = null;
        positions = null;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int count = (row * cols) + col;
                if (bitmaps[count] != null) {
                    bitmaps[count].recycle();
                    bitmaps[count] = null;
                }
                if (pieces[count] != null) {
                    pieces[count].recycle();
                    pieces[count] = null;
                }
            }
        }

        bitmaps = null;
        pieces = null;
        random = null;
    }

    public void shuffle() {

        // The outer loop runs over cols and the inner over rows, with index col*rows+row. Every
        // index is still covered once.
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                int count = (col * rows) + row;
                // turns is 1 to 3, so each tile gets 90, 180 or 270 degrees and never 0. Both the
                // rotation value and the bitmap change by the same angle, which keeps them in
                // step.
                int turns = random.nextInt(3) + 1;
                float angle = turns * 90;
                pieces[count].setRotation(pieces[count].getRotation() + angle);
                pieces[count].setBitmap(rotateBy(pieces[count], angle));
            }
        }
    }

    /**
     * Does nothing unless hintButtonRef holds a view on this thread. The level values it reads
     * come from RotateMain's static fields.
     */
    public void initBoard() {
        int[] pixels;

        try {
            if (RotateMain.hintButtonRef.get() != null) {
                rows = RotateMain.rows;
                cols = RotateMain.cols;
                pieceCount = rows * cols;
                pieces = new RotatableBitmap[pieceCount];
                homes = new Point[pieceCount];
                positions = new Point[pieceCount];
                bitmaps = new Bitmap[pieceCount];
                RotateMain.currentImage =
                        GameData.pictures.get(RotateMain.imageIndex %
                                GameData.pictures.size());

                ViewGroup.LayoutParams hintParams =
                        ((View) RotateMain.hintButtonRef.get()).getLayoutParams();
                width = RotateMain.metrics.widthPixels;
                squareSize = width;
                // Centres the board in the height left over. For example, (1920 - 135 - 1080 - 0)
                // / 2 = 352 on a 1080x1920 screen.
                boardTop = RotateMain.metrics.heightPixels -
                        hintParams.height - width - RotateMain.extraHeight;
                boardTop /= 2;

                pixels = new int[width * squareSize];
                // Integer division: 1080 / 7 = 154, so 7 tiles cover 1078 px and the last 2
                // columns of pixels belong to no tile.
                piecePixels = new int[(pieceWidth = width / cols) *
                        (pieceHeight = squareSize / rows)];
                this.pixels = pixels;

                loadPieces();
            }
        }
        catch (NullPointerException ignored) {}
    }

    /**
     * Draws all tiles except the selected one, applies a pending
     * 90 degree turn, then draws the selected tile last so it
     * stays on top
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            canvas.drawColor(0xFF68C5DC);

            for (int i = 0; i < pieceCount; i++) {
                if (i != selected) {
                    RotatableBitmap t = pieces[i];
                    canvas.drawBitmap(t.getBitmap(), t.getOriginX(),
                            t.getOriginY(), null);
                }
            }

            // The turn is applied in the draw pass. The rotation value changes first, so isSolved
            // sees the new value, and RotateMain.onTick later acts on soundPending.
            if (rotatePending) {
                pieces[selected].setRotation(pieces[selected].getRotation() + 90);
                rotatePending = false;

                if (isSolved()) {
                    RotateMain.soundPending = true;
                }
                // Turns the current bitmap, so successive turns add up.
                pieces[selected].setBitmap(rotate90(pieces[selected]));
            }
            // Draw tile in hand on top of all tiles
            canvas.drawBitmap(pieces[selected].getBitmap(),
                    pieces[selected].getOriginX(),
                    pieces[selected].getOriginY(), null);
        }
        catch (Exception ignored) {}
    }

    /**
     * On press, remembers the tile under the finger. On release over the
     * same tile, puts it back at its origin and marks it for a 90 degree
     * turn.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                try {
                    if (touchState == 0) {
                        for (int i = 0; i < pieceCount; i++) {
                            RotatableBitmap t = pieces[i];
                            // The strict comparisons mean a touch exactly on a tile edge hits no
                            // tile.
                            if (x > t.getOriginX() &&
                                    x < t.getOriginX() + t.getWidth() &&
                                    y > t.getOriginY() &&
                                    y < t.getOriginY() + t.getHeight()) {
                                // The tile's index becomes an index into pieces for onDraw and the
                                // release check.
                                selected = t.getIndex();
                                originX = t.getOriginX();
                                originY = t.getOriginY();
                                dragOffsetX = x - originX;
                                dragOffsetY = y - originY;
                                touchState = 1;
                                break;
                            }
                        }
                    }
                }
                catch (NullPointerException ignored) {
                }
                break;

            case MotionEvent.ACTION_UP:
                if (touchState == 1) {
                    // target changes only if the finger is released over a different tile.
                    target = selected;

                    for (int i = 0; i < pieceCount; i++) {
                        RotatableBitmap t = pieces[i];
                        if (t.getIndex() != selected) {
                            if (x > t.getOriginX() &&
                                    x < t.getOriginX() + t.getWidth() &&
                                    y > t.getOriginY() &&
                                    y < t.getOriginY() + t.getHeight()) {
                                target = t.getIndex();
                                break;
                            }
                        }
                    }

                    // Released over the same tile, or over no tile, the tile goes back to its
                    // origin and turns. Released over another tile, only touchState is reset.
                    if (selected == target) {
                        pieces[selected].setOriginX(originX);
                        pieces[selected].setOriginY(originY);
                        rotatePending = true;
                    }

                    touchState = 0;
                }
                break;
        }
        // Runs for every action, including moves, which the switch does not handle.
        invalidate();
        return true;
    }

    /**
     * A ThreadLocal: the context is visible only to code running on this same thread.
     */
    public void setContext(Context context) {
        contextRef.set(context);
    }
}
