package com.bradezo.gamespack.repeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import support.ScreenMetrics;

import common.GameData;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatView extends View {
    /**
     * Row of the last touched cell
     */
    static int touchRow;

    /**
     * Column of the last touched cell
     */
    static int touchCol;

    /**
     * Whether taps are still checked against the sequence;
     * cleared on game over
     */
    public static boolean active = true;

    private static CellHandler handler;
    private static final Object lock = new Object();

    public RepeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        handler = new CellHandler();
    }

    /**
     * Draws the cell at column x, row y: its correct or incorrect marker and
     * its picture, or the win / game over image instead
     */
    private void drawCell(Canvas canvas, int x, int y) {
        int left = RepeatMain.cellWidth * x;
        int top = RepeatMain.cellHeight * y;

        try {
            if (RepeatMain.gameState == RepeatMain.GameState.WIN) {
                // Centres the win image on the whole screen, not on the grid, so it ignores
                // cellWidth and gridTop.
                int imageLeft = (ScreenMetrics.getMetrics().widthPixels - GameData.winImage.getWidth()) / 2;
                int imageTop = (ScreenMetrics.getMetrics().heightPixels - GameData.winImage.getHeight()) / 2;
                canvas.drawBitmap(GameData.winImage, imageLeft, imageTop, null);
                return;
            } else if (RepeatMain.gameState == RepeatMain.GameState.GAME_OVER) {
                int imageLeft = (ScreenMetrics.getMetrics().widthPixels - GameData.gameOverImage.getWidth()) / 2;
                int imageTop = (ScreenMetrics.getMetrics().heightPixels - GameData.gameOverImage.getHeight()) / 2;
                canvas.drawBitmap(GameData.gameOverImage, imageLeft, imageTop, null);
                return;
            }

            // In narrow cells the marker and picture sit at the left edge; in wide cells they move
            // right by half the width surplus, e.g. width 120, height 80 gives a 20 pixel shift.
            if (RepeatMain.cellWidth < RepeatMain.cellHeight) {
                if (RepeatMain.cellStates[y][x] == RepeatMain.CellState.CORRECT)
                    canvas.drawBitmap(RepeatMain.correctMark, left, top + RepeatMain.gridTop, null);
                else if (RepeatMain.cellStates[y][x] == RepeatMain.CellState.INCORRECT)
                    canvas.drawBitmap(RepeatMain.incorrectMark, left, top + RepeatMain.gridTop, null);

                // The picture is drawn after the marker, so it covers it, and sits an eighth of a
                // cell height lower.
                canvas.drawBitmap(RepeatMain.cellImages[y][x], left,
                        top + RepeatMain.gridTop + RepeatMain.cellHeight / 8.0f, null);
            } else {
                if (RepeatMain.cellStates[y][x] == RepeatMain.CellState.CORRECT)
                    canvas.drawBitmap(RepeatMain.correctMark, left + ((RepeatMain.cellWidth -
                            RepeatMain.cellHeight) / 2.0f), top + RepeatMain.gridTop, null);
                else if (RepeatMain.cellStates[y][x] == RepeatMain.CellState.INCORRECT)
                    canvas.drawBitmap(RepeatMain.incorrectMark, left + ((RepeatMain.cellWidth -
                            RepeatMain.cellHeight) / 2.0f), top + RepeatMain.gridTop, null);

                canvas.drawBitmap(RepeatMain.cellImages[y][x], left + ((RepeatMain.cellWidth -
                        RepeatMain.cellHeight) / 2.0f), top + RepeatMain.gridTop +
                        RepeatMain.cellHeight / 8.0f, null);
            }
        }
        catch (NullPointerException e) {
            Log.d("Error", "Ups");
        }
    }

    /**
     * Draws the level label and every cell of the grid.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            canvas.drawColor(Color.BLACK);

            // level is zero based, so the label shows level 0 as "Level: 1".
            String levelString = "Level: " + (RepeatMain.level + 1);
            canvas.drawText(levelString, 0, RepeatMain.gridTop - 3, RepeatMain.textPaint);

            for (int y = 0; y < RepeatMain.rowCount; y++)
                for (int x = 0; x < RepeatMain.colCount; x++)
                    drawCell(canvas, x, y);
        }
        catch (Exception ignored) {}
    }

    /**
     * While the game runs, a released tap records the touched cell and
     * checks it against the sequence.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (RepeatMain.gameState == RepeatMain.GameState.START) {
            int action = event.getAction();
            int x = (int)event.getX();
            // The y value is taken relative to the grid top, so a tap above the grid gives a
            // negative y.
            int y = (int)event.getY() - RepeatMain.gridTop;

            // A tap above the grid is dropped.
            if (action == MotionEvent.ACTION_UP && y >= 0) {
                try {
                    // A tap past the last row or column gives an index outside cellStates; the
                    // catch below drops that tap.
                    touchRow = y / RepeatMain.cellHeight;
                    touchCol = x / RepeatMain.cellWidth;
                    CellHandler.checkTouch();
                }
                catch (ArrayIndexOutOfBoundsException ignored) {}

                // Redraw to show the result of the tap.
                invalidate();
            }
        }
        return true;
    }

    /**
     * Checks taps against the sequence and turns a correct cell back
     * after a short delay.
     */
    static class CellHandler extends Handler {
        public static void checkTouch() {
            try {
                if (active) {
                    // The sequence point's x is compared with the row and its y with the column,
                    // which matches the cellStates[row][col] indexing.
                    int x = RepeatMain.sequence[RepeatMain.sequencePos].x;
                    int y = RepeatMain.sequence[RepeatMain.sequencePos].y;
                    if ((x == touchRow) && (y == touchCol)) {
                        // Advances before the timer fires, so handleMessage sees the updated count
                        // when it checks for a win.
                        RepeatMain.sequencePos++;
                        RepeatMain.cellStates[touchRow][touchCol] = RepeatMain.CellState.CORRECT;

                        // The message carries this tap's cell, so a second tap within the delay
                        // does not change which cell turns back.
                        final int row = touchRow, col = touchCol;
                        final Timer timer = new Timer(false);
                        TimerTask updateTask = new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (lock) {
                                        handler.obtainMessage(0, row, col).sendToTarget();
                                    }
                                }
                                catch (Exception ignored) {}
                                timer.cancel();
                            }
                        };
                        // A new Timer is made for each correct tap and cancelled once its task has
                        // run. After about 100 ms it posts to the handler, and handleMessage then
                        // turns the cell back to its face.
                        timer.schedule(updateTask, 100);
                    } else {
                        // A wrong tap ends the game at once. Clearing active makes later taps skip
                        // the check.
                        RepeatMain.gameState = RepeatMain.GameState.GAME_OVER;
                        active = false;
                        RepeatMain.sequencePos = 0;

                    }
                }
                RepeatMain.viewRef.get().invalidate();
            }
            catch (Exception ignored) {}
        }

        /**
         * Turns the tapped cell back to its face and declares a win once
         * the whole sequence has been repeated
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                // arg1 and arg2 hold the row and column of the tap that posted the message.
                RepeatMain.cellStates[msg.arg1][msg.arg2] = RepeatMain.CellState.FACE;
                RepeatMain.viewRef.get().invalidate();
                // A win is declared only after the last correct cell turns back, and only when the
                // position equals the level's sequence length exactly.
                if (RepeatMain.sequencePos == RepeatMain.sequenceLengths[RepeatMain.level]) {
                    RepeatMain.gameState = RepeatMain.GameState.WIN;
                    RepeatMain.sequencePos = 0;
                }
            }
        }
    }
}
