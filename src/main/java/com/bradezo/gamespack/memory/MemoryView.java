/*
 * Draws the memory board and turns taps into card flips, reading and writing the game state held
 * in MemoryMain's static fields. A tap on a face-down cell turns it up; the second such tap counts
 * a try, checks whether both cells hold the same card id and schedules a one-second Timer. The
 * timer posts a message to FlipBackHandler, which either removes a matched pair and lowers
 * cardsLeft or turns both cards face down again. A third tap before the timer fires settles the
 * pair at once, and cancelTasks stops pending timers when the game is released.
 */
package com.bradezo.gamespack.memory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.memory.MemoryMain.CardState;

import java.util.Timer;
import java.util.TimerTask;

import static com.bradezo.gamespack.memory.MemoryMain.bestScores;
import static com.bradezo.gamespack.memory.MemoryMain.cardIds;
import static com.bradezo.gamespack.memory.MemoryMain.cardStates;
import static com.bradezo.gamespack.memory.MemoryMain.cellHeight;
import static com.bradezo.gamespack.memory.MemoryMain.cellWidth;
import static com.bradezo.gamespack.memory.MemoryMain.columns;
import static com.bradezo.gamespack.memory.MemoryMain.currentView;
import static com.bradezo.gamespack.memory.MemoryMain.faceBitmaps;
import static com.bradezo.gamespack.memory.MemoryMain.levelIndex;
import static com.bradezo.gamespack.memory.MemoryMain.moves;
import static com.bradezo.gamespack.memory.MemoryMain.paint;
import static com.bradezo.gamespack.memory.MemoryMain.cardsLeft;
import static com.bradezo.gamespack.memory.MemoryMain.phase;
import static com.bradezo.gamespack.memory.MemoryMain.rows;
import static com.bradezo.gamespack.memory.MemoryMain.shirtBitmap;
import static com.bradezo.gamespack.memory.MemoryMain.topBarHeight;

public class MemoryView extends View {

    // Selected cells, encoded as (row << 8) + column; -1 when nothing is selected
    private static int firstIndex=-1;
    private static int secondIndex=-1;
    /**
     * Set when the second card matches the first; read and cleared by hideUnmatched.
     */
    static boolean matchFound=false;
    /**
     * Shared monitor held by the timer thread while it posts and by the handler while it settles a
     * pair.
     */
    private final static Object lock = new Object();

    public MemoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // The no-argument Handler binds to the looper of the thread building the view, so
        // flip-backs run on that thread.
        handler = new FlipBackHandler();

        resetSelection();
    }

    /**
     * x is the column and y the row, and every cell is shifted down by the top bar. NON_VISIBLE
     * cells fall to the default case and draw nothing, leaving the black background.
     */
    private void drawCell(Canvas canvas, int x, int y)//Comes in x,y
    {
        int xPos = x * cellWidth;
        int yPos = y * cellHeight;

        try {
            switch (cardStates[y][x]) {
                case SHIRT:
                    canvas.drawBitmap(shirtBitmap, xPos, yPos + topBarHeight, null);
                    break;

                case FACE:
                    // Faces are 3/4 of a cell tall, so an offset of 1/8 of the cell height centres
                    // them vertically; in cells wider than tall the face is cellHeight wide and
                    // shifted by half the spare width, e.g. 40 px in a 300 by 220 cell.
                    if (cellWidth < cellHeight)
                        canvas.drawBitmap(faceBitmaps[cardIds[y][x]], xPos, yPos + topBarHeight + (cellHeight / 8f), null);
                    else
                        canvas.drawBitmap(faceBitmaps[cardIds[y][x]], xPos + ((cellWidth - cellHeight) / 2f), yPos + topBarHeight + (cellHeight / 8f), null);
                    break;

                default:
                    break;
            }
        }
        catch (NullPointerException e)
        {
            // faceBitmaps is set to null while a level changes, so a draw at that moment throws
            // and is only logged.
            Log.d("Error","Ups");
        }
    }

    /**
     * Clears both selections and puts the phase back to PLAY; called whenever a board is dealt.
     */
    public void resetSelection()
    {
        firstIndex=-1;
        secondIndex=-1;
        phase = MemoryMain.GamePhase.PLAY;
    }

    /**
     * Nulling the handler first means a timer task that is already running fails inside its own
     * try and is dropped instead of settling a pair in a released game.
     */
    public void cancelTasks()
    {
        handler = null;

        // Kill any ongoing flip backs
        if (this.flipTask != null) {
            this.flipTask.cancel();
            this.flipTask = null;
        }
        if (this.flipTimer != null) {
            this.flipTimer.cancel();
            this.flipTimer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(canvas == null)
            return;

        try {
            canvas.drawColor(Color.BLACK);

            //Draw the top bar
            String drawBarString = "Tries: " + moves + "  Level: " + (levelIndex + 1);
            // Best is shown only once the level has a nonzero record.
            if (bestScores[levelIndex] != 0)
                drawBarString += "  Best: " + bestScores[levelIndex];

            // A baseline 3 px above the bar's bottom keeps the text inside the bar.
            canvas.drawText(drawBarString, 0, topBarHeight - 3, paint);

            for (int i = 0; i < rows; i++)
                for (int j = 0; j < columns; j++)
                    drawCell(canvas, j, i);
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
    }
    private FlipBackHandler handler;

    /**
     * Acts only on ACTION_UP and always returns true, so the view keeps receiving the whole
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        // With y in grid space, row is y / cellHeight and column is x / cellWidth; e.g. with a 90
        // px bar and 400 px cells, a tap at screen y 500 gives (500 - 90) / 400 = row 1.
        int y = (int) event.getY() - topBarHeight;

        if (action == MotionEvent.ACTION_UP)
        {
            try {
                // Touches on the top bar are refused here; touches past the grid throw
                // ArrayIndexOutOfBoundsException and are ignored by the catch below.
                if (y >= 0 && cardStates[y / cellHeight][x / cellWidth] == CardState.SHIRT)//Only face-down cells can be selected
                {
                    //ensure firstIndex and secondIndex unselected
                    //otherwise, resume flipping them over
                    if (firstIndex != -1 && secondIndex != -1)
                        FlipBackHandler.hideUnmatched();

                    if (firstIndex == -1) {
                        // Encoding example: row 2, column 3 gives (2 << 8) + 3 = 515; 515 >> 8
                        // gives back 2 and 515 & 0xff gives back 3, which holds because no level
                        // has more than 255 columns.
                        firstIndex = ((y / cellHeight) << 8) + (x / cellWidth);
                        cardStates[y / cellHeight][x / cellWidth] = CardState.FACE;
                    } else if (secondIndex == -1) {
                        secondIndex = ((y / cellHeight) << 8) + (x / cellWidth);

                        if (firstIndex != secondIndex) {
                            // A try is counted only for a second, different card. Equal ids mean a
                            // match, but both cards stay face up until the timer or the next tap
                            // settles them.
                            moves++;
                            cardStates[y / cellHeight][x / cellWidth] = CardState.FACE;

                            //Both face cards are visible, check if they match

                            if (cardIds[firstIndex >> 8][firstIndex & 0xff] == cardIds[secondIndex >> 8][secondIndex & 0xff])
                                matchFound = true;

                            flipTask = new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        synchronized (lock) {
                                            handler.sendEmptyMessage(0);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            };

                            // An earlier pair's timer must not settle this pair early.
                            if (flipTimer != null)
                                flipTimer.cancel();
                            // A non-daemon timer that fires once after 1000 ms; its task runs on
                            // the timer thread, so it only posts a message and the handler changes
                            // the state.
                            flipTimer = new Timer(false);
                            flipTimer.schedule(flipTask, 1000);
                        } else {
                            //If it's the same cell selected, reset!
                            secondIndex = -1;
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }

            invalidate();
        }

        return true;
    }
    TimerTask flipTask;
    Timer flipTimer;

    static class FlipBackHandler extends Handler {
        /**
         * Settles the current pair. A match marks both cells NON_VISIBLE and takes 2 from
         * cardsLeft, which run watches for 0; a miss turns both back to SHIRT. Because the miss
         * branch needs both selections, a timer firing after a third tap has already settled the
         * pair finds only a first selection and changes nothing.
         */
        public static void hideUnmatched()
        {
            try {
                if (matchFound) {
                    matchFound = false;

                    cardStates[firstIndex >> 8][firstIndex & 0xff] = CardState.NON_VISIBLE;
                    cardStates[secondIndex >> 8][secondIndex & 0xff] = CardState.NON_VISIBLE;

                    firstIndex = secondIndex = -1;

                    cardsLeft -= 2;
                } else {
                    if (firstIndex != -1 && secondIndex != -1) {
                        cardStates[firstIndex >> 8][firstIndex & 0xff] = CardState.SHIRT;
                        cardStates[secondIndex >> 8][secondIndex & 0xff] = CardState.SHIRT;
                        firstIndex = secondIndex = -1;
                    }
                }

                // Redraws through MemoryMain's view; if that view is null the exception is
                // swallowed.
                currentView.invalidate();
            }
            catch(Exception ignore)
            {

            }
        }

        /**
         * Runs on the handler's looper thread, under the same lock the timer task holds while
         * posting.
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized(lock) {
                hideUnmatched();
            }
        }
    }

    /**
     * Stores the context for the calling thread only; other threads do not see it.
     */
    public void setContext(Context context)
    {
        contextHolder.set(context);
    }

    private static final ThreadLocal contextHolder = new ThreadLocal();
}
