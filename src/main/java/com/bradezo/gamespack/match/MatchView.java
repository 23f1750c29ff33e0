/*
 * A match-three memory board: the player turns up three face-down tiles, and if all three hold the
 * same value they vanish, otherwise they turn back over after a second. onTouchEvent runs on
 * touch-up, flips the tapped tile and records it in the static selection fields. On the third pick
 * it sets tripleMatched and starts a Timer whose task posts a message to MatchHandler. The handler
 * then runs updateTiles under the shared lock to clear or hide the triple and redraw the view. All
 * board state lives in MatchMain's static arrays, which onDraw renders as a score line above the
 * grid.
 */
package com.bradezo.gamespack.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MatchView extends View {


    /**
     * Held by the timer task while it posts to the handler and by handleMessage while it resolves
     * the triple.
     */
    private static final Object lock = new Object();


    /**
     * Set by onTouchEvent when the third pick has the same value as the first two, and cleared by
     * updateTiles once that triple is removed.
     */
    static boolean tripleMatched = false;


    /**
     * setContext stores its context here, so it is visible only to the thread that stored it.
     */
    private static final ThreadLocal contextHolder = new ThreadLocal();


    // Selected tiles, each packed as (row << 8) + column; -1 when not selected
    private static int firstIndex = -1;
    private static int secondIndex = -1;
    private static int thirdIndex = -1;


    /**
     * Created by the constructor with no Looper argument, so it delivers messages on the
     * constructing thread's looper; cleanup sets it to null.
     */
    private MatchHandler handler;

    Timer hideTimer;
    TimerTask hideTask;

    /**
     * resetSelection also puts MatchMain.state back to PLAY, so building a view starts a fresh
     * turn.
     */
    public MatchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setFocusableInTouchMode(true);

        handler = new MatchHandler();
        resetSelection();
    }

    static class MatchHandler extends Handler {

        /**
         * Called either from handleMessage after the one-second delay, or directly from
         * onTouchEvent when a new tap arrives while a full triple is still face up. Indices unpack
         * as row = index >> 8 and column = index & 0xff, so 517 is row 2, column 5. Any exception
         * here is swallowed, and the selection changes already made stay in place.
         */
        public static void updateTiles() {
            try {
                if (tripleMatched) {
                    tripleMatched = false;
                    MatchMain.tileFaces[firstIndex >> 8][firstIndex & 0x00ff] = MatchMain.TileFace.NON_VISIBLE;
                    MatchMain.tileFaces[secondIndex >> 8][secondIndex & 0x00ff] = MatchMain.TileFace.NON_VISIBLE;
                    MatchMain.tileFaces[thirdIndex >> 8][thirdIndex & 0x00ff] = MatchMain.TileFace.NON_VISIBLE;
                    firstIndex = secondIndex = thirdIndex = -1;
                    MatchMain.remainingTiles -= 3;
                } else if (firstIndex != -1 && secondIndex != -1 && thirdIndex != -1) {
                    MatchMain.tileFaces[firstIndex >> 8][firstIndex & 0x00ff] = MatchMain.TileFace.SHIRT;
                    MatchMain.tileFaces[secondIndex >> 8][secondIndex & 0x00ff] = MatchMain.TileFace.SHIRT;
                    MatchMain.tileFaces[thirdIndex >> 8][thirdIndex & 0x00ff] = MatchMain.TileFace.SHIRT;
                    firstIndex = secondIndex = thirdIndex = -1;
                }
                MatchView view = (MatchView) MatchMain.currentView.get();
                view.invalidate();
            } catch (Exception ex) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                updateTiles();
            }
        }
    }

    /**
     * x is the column and y the row, and both are scaled to pixels below the HUD strip. A face is
     * drawn one eighth of a tile lower, and when tiles are wider than tall it is also centred
     * across the extra width. For example, 120 by 100 tiles shift the face 10 px right and 12.5 px
     * down. Faces other than SHIRT and FACE draw nothing, so the black background shows through.
     */
    private void drawTile(Canvas canvas, int x, int y) {
        int left = x * MatchMain.tileWidth;
        int top = y * MatchMain.tileHeight;
        try {
            switch (MatchMain.tileFaces[y][x]) {
                case SHIRT:
                    canvas.drawBitmap(MatchMain.backgroundBitmap, left, MatchMain.hudHeight + top, null);
                    break;
                case FACE:
                    if (MatchMain.tileWidth < MatchMain.tileHeight) {
                        canvas.drawBitmap(MatchMain.tileBitmaps[MatchMain.tileValues[y][x]], left, MatchMain.hudHeight + top + ((float) MatchMain.tileHeight / 8), null);
                    } else {
                        canvas.drawBitmap(MatchMain.tileBitmaps[MatchMain.tileValues[y][x]], left + ((float) (MatchMain.tileWidth - MatchMain.tileHeight) / 2), MatchMain.hudHeight + top + ((float) MatchMain.tileHeight / 8), null);
                    }
                    break;
            }
        } catch (NullPointerException ex) {
            Log.d("Error", "Ups");
        }
    }

    public void resetSelection() {
        firstIndex = -1;
        secondIndex = -1;
        thirdIndex = -1;

        MatchMain.state = MatchMain.GameState.PLAY;
    }

    /**
     * Cancels any pending hide and drops the handler. A task that still fires afterward fails
     * inside its own try block and is ignored.
     */
    public void cleanup() {
        handler = null;
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * The level is shown one-based. Best is shown only when the stored best score is nonzero. The
     * text baseline sits 3 px above the bottom of the HUD strip.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);

                String scoreText = "Tries: " + MatchMain.score + "  Level: " + (MatchMain.levelIndex + 1);
                if (MatchMain.bestScores[MatchMain.levelIndex] != 0) {
                    scoreText += "  Best: " + MatchMain.bestScores[MatchMain.levelIndex];
                }
                canvas.drawText(scoreText, 0, MatchMain.hudHeight - 3, MatchMain.paint);

                for (int y = 0; y < MatchMain.rows; y++) {
                    for (int x = 0; x < MatchMain.columns; x++) {
                        drawTile(canvas, x, y);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int)event.getX();
        // Touches in the HUD give a negative y and are ignored; off-board rows and columns raise
        // ArrayIndexOutOfBoundsException, caught below and ignored.
        int y = (int)event.getY() - MatchMain.hudHeight;

        // Only the finger lift acts; every other action just falls through to return true.
        if (action == MotionEvent.ACTION_UP) {
            try {
                if (y >= 0 && MatchMain.tileFaces[y / MatchMain.tileHeight][x / MatchMain.tileWidth] == MatchMain.TileFace.SHIRT) {
                    // A tap during the one-second wait resolves the visible triple at once, so the
                    // new pick starts a fresh selection.
                    if (firstIndex != -1 && secondIndex != -1 && thirdIndex != -1) {
                        MatchHandler.updateTiles();
                    }

                    if (firstIndex == -1) {
                        // Packs the tapped row into the high bits and the column into the low
                        // byte, so row 2, column 5 becomes (2 << 8) + 5 = 517.
                        firstIndex = ((y / MatchMain.tileHeight) << 8) + (x / MatchMain.tileWidth);
                        MatchMain.tileFaces[y / MatchMain.tileHeight][x / MatchMain.tileWidth] = MatchMain.TileFace.FACE;
                    } else if (secondIndex == -1) {
                        secondIndex = ((y / MatchMain.tileHeight) << 8) + (x / MatchMain.tileWidth);
                        MatchMain.tileFaces[y / MatchMain.tileHeight][x / MatchMain.tileWidth] = MatchMain.TileFace.FACE;
                    } else if (thirdIndex == -1) {
                        thirdIndex = ((y / MatchMain.tileHeight) << 8) + (x / MatchMain.tileWidth);
                        // Only when these index checks pass does the pick count as a try.
                        // Otherwise thirdIndex is cleared and the player must pick again.
                        if (firstIndex != secondIndex && firstIndex != thirdIndex) {
                            MatchMain.score++;
                            MatchMain.tileFaces[y / MatchMain.tileHeight][x / MatchMain.tileWidth] = MatchMain.TileFace.FACE;

                            // tripleMatched is set only when the first value equals both the
                            // second and the third.
                            if (MatchMain.tileValues[firstIndex >> 8][firstIndex & 0x00ff] == MatchMain.tileValues[secondIndex >> 8][secondIndex & 0x00ff]) {
                                if (MatchMain.tileValues[firstIndex >> 8][firstIndex & 0x00ff] == MatchMain.tileValues[thirdIndex >> 8][thirdIndex & 0x00ff]) {
                                    tripleMatched = true;
                                }
                            }

                            // Timer runs its task on its own thread, so the task only posts a
                            // message and leaves the board changes to the handler's thread.
                            hideTask = new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        synchronized (lock) {
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                    catch (Exception e) {
                                    }
                                }
                            };
                            // Each completed triple starts a new one-shot timer one second out;
                            // the earlier timer is cancelled so it cannot resolve this triple.
                            if (hideTimer != null)
                                hideTimer.cancel();
                            hideTimer = new Timer(false);
                            hideTimer.schedule(hideTask, 1000);
                        }
                        else {
                            thirdIndex = -1;
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
            }

            // Redraws after every finger lift, including taps that changed nothing.
            invalidate();
        }

        // Returning true for every action keeps the view receiving the rest of each gesture,
        // including ACTION_UP.
        return true;
    }

    public void setContext(Context context) {
        contextHolder.set(context);
    }
}
