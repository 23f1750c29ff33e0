package com.bradezo.gamespack.rotate_puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.rotate.RotateView;

import support.RotatableBitmap;

import java.util.Random;

import common.GameData;

/**
 * The board of the rotating jigsaw: square pieces of a square picture, shuffled and turned. A
 * piece dropped on another takes its place and sends it to where the drag started; a piece
 * released where it was picked up turns by 90 degrees.
 */
public class RotatePuzzleView extends View {
    /**
     * Stays in home order after shuffling: only origins and rotations change, so pieces[i] always
     * holds the same part of the picture.
     */
    private RotatableBitmap[] pieces;
    int pieceCount;
    int rows, cols, width, pieceSize, boardTop;
    private int selected;
    /**
     * 0 when idle, 1 while pieces[selected] is being dragged.
     */
    int touchState = 0;
    /**
     * Where the selected piece was when picked up. It returns there, or the piece it lands on goes
     * there.
     */
    int startX, startY;
    int dragOffsetX, dragOffsetY;
    Random random;

    public RotatePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
    }

    /**
     * Solved when every piece is at its target and upright.
     */
    private boolean isSolved() {
        for (int i = 0; i < pieceCount; i++) {
            RotatableBitmap piece = pieces[i];
            if (piece.getOriginX() != piece.getTargetX() || piece.getOriginY() != piece.getTargetY()
                    || piece.getRotation() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turning by multiples of 90 keeps the rotation at 0, 90, 180 or 270. For example, 270 + 90
     * wraps to 0, which isSolved requires.
     */
    private static void turn(RotatableBitmap piece, int degrees) {
        piece.setBitmap(RotateView.rotateBy(piece, degrees));
        piece.setRotation((piece.getRotation() + degrees) % 360);
    }

    /**
     * Cuts the level's picture, scaled to a width×width square centred in the height left above
     * the hint button, into rows×cols square pieces, row-major, each at home; then shuffles.
     */
    public void initBoard() {
        recycle();
        rows = RotatePuzzleMain.rows;
        cols = RotatePuzzleMain.cols;
        pieceCount = rows * cols;
        pieces = new RotatableBitmap[pieceCount];
        // The index wraps, so with 4 pictures index 5 shows pictures.get(1).
        RotatePuzzleMain.currentImage = GameData.pictures.get(RotatePuzzleMain.imageIndex
                % GameData.pictures.size());
        width = RotatePuzzleMain.metrics.widthPixels;
        int hintHeight = ((RotatePuzzleMain) getContext()).hintButton.getLayoutParams().height;
        // Example: 1920 px high, a 120 px hint button and 1080 px wide give boardTop = (1920 - 120
        // - 1080) / 2 = 360.
        boardTop = (RotatePuzzleMain.metrics.heightPixels - hintHeight - width) / 2;
        // The integer division leaves up to cols-1 pixels on the right and bottom unused.
        pieceSize = width / cols;
        selected = 0;
        // Indices restart at 0 so that piece i sits in pieces[i].
        RotatableBitmap.resetCounter();

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), RotatePuzzleMain.currentImage);
        Bitmap picture = Bitmap.createScaledBitmap(bitmap, width, width, true);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                Point home = new Point(col * pieceSize, boardTop + row * pieceSize);
                Bitmap piece = Bitmap.createBitmap(picture, col * pieceSize, row * pieceSize,
                        pieceSize, pieceSize);
                pieces[row * cols + col] = new RotatableBitmap(piece, home, home);
            }
        }
        // createScaledBitmap returns its source when the size is already right.
        if (picture != bitmap) {
            bitmap.recycle();
        }
        picture.recycle();
        shuffle();
    }

    /**
     * Each piece trades places with one picked at random and turns by 90, 180 or 270 degrees, so
     * no piece starts upright.
     */
    public void shuffle() {
        // other may equal i, and a piece may be swapped again later, so some pieces can end at
        // home. Each piece is turned only in its own step, so none is upright.
        for (int i = 0; i < pieceCount; i++) {
            int other = random.nextInt(pieceCount);
            int x = pieces[i].getOriginX();
            int y = pieces[i].getOriginY();
            pieces[i].setOriginX(pieces[other].getOriginX());
            pieces[i].setOriginY(pieces[other].getOriginY());
            pieces[other].setOriginX(x);
            pieces[other].setOriginY(y);
            turn(pieces[i], (random.nextInt(3) + 1) * 90);
        }
    }

    public void recycle() {
        if (pieces != null) {
            for (RotatableBitmap piece : pieces) {
                if (piece != null && piece.getBitmap() != null) {
                    piece.recycle();
                }
            }
        }
        // With pieceCount at 0, drawing, hit tests and the solved check loop over nothing until
        // initBoard refills the board.
        pieces = null;
        pieceCount = 0;
    }

    /**
     * The piece under (x, y) other than skip, or -1. The bounds are strict, so an edge hits none.
     */
    private int pieceAt(int x, int y, int skip) {
        for (int i = 0; i < pieceCount; i++) {
            RotatableBitmap piece = pieces[i];
            if (i != skip && x > piece.getOriginX() && x < piece.getOriginX() + piece.getWidth()
                    && y > piece.getOriginY() && y < piece.getOriginY() + piece.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws every piece, the selected one last so that it lies on top while dragged.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF68C5DC);
        for (int i = 0; i < pieceCount; i++) {
            if (i != selected) {
                RotatableBitmap piece = pieces[i];
                canvas.drawBitmap(piece.getBitmap(), piece.getOriginX(), piece.getOriginY(), null);
            }
        }
        // selected is an index, not a flag, so some piece is always drawn last, even when none is
        // being dragged.
        if (pieceCount > 0) {
            RotatableBitmap piece = pieces[selected];
            canvas.drawBitmap(piece.getBitmap(), piece.getOriginX(), piece.getOriginY(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int touched = pieceAt(x, y, -1);
                // A second down while dragging is ignored. A down on no piece, or on an edge,
                // starts nothing.
                if (touchState == 0 && touched >= 0) {
                    selected = touched;
                    startX = pieces[selected].getOriginX();
                    startY = pieces[selected].getOriginY();
                    // The finger keeps its grip point on the piece, so the piece does not jump to
                    // put its corner under the finger.
                    dragOffsetX = x - startX;
                    dragOffsetY = y - startY;
                    touchState = 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    pieces[selected].setOriginX(x - dragOffsetX);
                    pieces[selected].setOriginY(y - dragOffsetY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 1) {
                    RotatableBitmap piece = pieces[selected];
                    // The drop target is the piece under the finger, not under the dragged piece's
                    // centre. The dragged piece also lies there, so it is skipped.
                    int target = pieceAt(x, y, selected);
                    if (target >= 0) {
                        piece.setOriginX(pieces[target].getOriginX());
                        piece.setOriginY(pieces[target].getOriginY());
                        // Swap: the dragged piece takes the target's cell, and the target takes
                        // the cell the drag started from.
                        pieces[target].setOriginX(startX);
                        pieces[target].setOriginY(startY);
                    } else {
                        // dropped on no other piece: back to where the drag started, and a
                        // release inside that cell is a tap, which turns the piece
                        piece.setOriginX(startX);
                        piece.setOriginY(startY);
                        // Unlike pieceAt, these bounds include the left and top edges, so a
                        // release on those edges still turns the piece.
                        if (x >= startX && x < startX + pieceSize && y >= startY && y < startY + pieceSize) {
                            turn(piece, 90);
                        }
                    }
                    touchState = 0;
                    // Checked after every release, whether a swap or a turn. It only sets a flag.
                    if (isSolved()) {
                        RotatePuzzleMain.soundPending = true;
                    }
                }
                break;
        }
        // Redraws after every event, handled or not.
        invalidate();
        // Returning true for ACTION_DOWN is what makes the MOVE and UP events of that gesture
        // arrive here.
        return true;
    }
}
