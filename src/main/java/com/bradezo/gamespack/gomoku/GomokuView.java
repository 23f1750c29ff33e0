/*
 * Draws the Gomoku board and turns taps into moves. Each onDraw paints the background, the grid, a
 * black outline around the computer's last cell and the stones from BoardLogic.cells. Once the
 * game is over, it adds a red line through the five winning cells. All sizes come from
 * GomokuMain's static cell size and paints. A finished tap (ACTION_UP) goes to
 * BoardLogic.handleTap unless the game is over, and every touch event redraws the view. The
 * constructor stores its context in a per-thread holder that GomokuMain's sound timer reads.
 */
package com.bradezo.gamespack.gomoku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import common.GameData;

public class GomokuView extends View {

    /**
     * Per-thread holder: get() returns the context only on the thread that called setContext.
     */
    public static final ThreadLocal contextHolder = new ThreadLocal();
    /**
     * Defaults only; GomokuMain overwrites both from preferences before the board is reset.
     */
    public static int columnCount = 7;
    public static int rowCount = 10;
    Paint paint;
    int downX;
    int downY;
    /**
     * True while handleTap runs; an ACTION_UP seen during that time is dropped.
     */
    boolean inputLocked = false;
    Drawable background;

    public GomokuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        this.paint = new Paint();

        this.background = context.getResources().getDrawable(GameData.boardBackground);

        this.setContext(context);
    }

    /**
     * Drops the view's own paint; a later draw that reaches the winning line then ends in the
     * null-pointer catch in onDraw.
     */
    public void release() {
        this.paint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            background.draw(canvas);

            int r, c;

            // drawing the game grid
            for (c = 0; c < GomokuView.columnCount + 1; c++) {
                // columnCount + 1 vertical lines mark the cell edges, each a light line with a
                // dark line one pixel to its right. They run down to rowCount cells, while the
                // horizontal lines below span the whole view width.
                canvas.drawLine(c * GomokuMain.cellWidth, 0, c
                                * GomokuMain.cellWidth, GomokuMain.cellHeight
                                * GomokuView.rowCount, GomokuMain.lightGridPaint);
                canvas.drawLine(c * GomokuMain.cellWidth + 1, 0, c
                                * GomokuMain.cellWidth + 1, GomokuMain.cellHeight
                                * GomokuView.rowCount, GomokuMain.darkGridPaint);
            }

            for (r = 0; r < GomokuView.rowCount + 1; r++) {
                canvas.drawLine(0, r * GomokuMain.cellHeight,
                        this.getWidth(), r * GomokuMain.cellHeight,
                        GomokuMain.lightGridPaint);
                canvas.drawLine(0, r * GomokuMain.cellHeight + 1,
                        this.getWidth(), r * GomokuMain.cellHeight + 1,
                        GomokuMain.darkGridPaint);
            }

            // outline around the computer's last piece (visual cue)
            canvas.drawLine((BoardLogic.computerX - 1) * GomokuMain.cellWidth,
                    BoardLogic.computerY * GomokuMain.cellHeight + 1,
                    BoardLogic.computerX * GomokuMain.cellWidth,
                    BoardLogic.computerY * GomokuMain.cellHeight + 1,
                    GomokuMain.blackPaint);
            // Together with the stroke above, these draw the bottom, right, top and left edges of
            // the 1-based cell (computerX, computerY), which spans x from (computerX-1)*cellWidth
            // to computerX*cellWidth: with computerX 3 and cellWidth 108 that is 216 to 324.
            canvas.drawLine(BoardLogic.computerX * GomokuMain.cellWidth + 1,
                    (BoardLogic.computerY - 1) * GomokuMain.cellHeight,
                    BoardLogic.computerX * GomokuMain.cellWidth + 1,
                    BoardLogic.computerY * GomokuMain.cellHeight,
                    GomokuMain.blackPaint);
            canvas.drawLine((BoardLogic.computerX - 1) * GomokuMain.cellWidth,
                    (BoardLogic.computerY - 1) * GomokuMain.cellHeight + 1,
                    BoardLogic.computerX * GomokuMain.cellWidth,
                    (BoardLogic.computerY - 1) * GomokuMain.cellHeight + 1,
                    GomokuMain.blackPaint);
            canvas.drawLine((BoardLogic.computerX - 1) * GomokuMain.cellWidth + 1,
                    (BoardLogic.computerY - 1) * GomokuMain.cellHeight,
                    (BoardLogic.computerX - 1) * GomokuMain.cellWidth + 1,
                    BoardLogic.computerY * GomokuMain.cellHeight,
                    GomokuMain.blackPaint);

            // draw the pieces
            for (c = 1; c < GomokuView.columnCount + 1; c++) {
                for (r = 1; r < GomokuView.rowCount + 1; r++) {
                    // Index 0 is the border, so cell c is drawn from x = (c-1)*cellWidth, the
                    // reverse of handleTap's mapping.
                    if (BoardLogic.cells[c][r][0] == 1) {
                        canvas.drawBitmap(GomokuMain.playerBitmap,
                                (c - 1) * GomokuMain.cellWidth,
                                (r - 1) * GomokuMain.cellHeight, null);
                    }
                    if (BoardLogic.cells[c][r][0] == 2) {
                        canvas.drawBitmap(GomokuMain.computerBitmap,
                                (c - 1) * GomokuMain.cellWidth,
                                (r - 1) * GomokuMain.cellHeight, null);
                    }
                }
            }

            // draw the winning line
            if (BoardLogic.gameState == 1) {
                // gameState is 1 only after checkWinner(1) has filled winLine, or before the first
                // reset.
                this.paint.setColor(Color.RED);
                this.paint.setStrokeWidth(10);

                // Four segments join the centres of the five winLine cells. A cell's centre is
                // cellWidth/2 + (x-1)*cellWidth, for example 54 + 216 = 270 for column 3 at 108
                // pixels.
                canvas.drawLine(((GomokuMain.cellWidth / 2f)
                                + ((BoardLogic.winLine[0][0] - 1) * GomokuMain.cellWidth)),
                        ((GomokuMain.cellHeight / 2f)
                                + ((BoardLogic.winLine[0][1] - 1) * GomokuMain.cellHeight)),
                        ((GomokuMain.cellWidth / 2f)
                                + ((BoardLogic.winLine[1][0] - 1) * GomokuMain.cellWidth)),
                        ((GomokuMain.cellHeight / 2f)
                                + ((BoardLogic.winLine[1][1] - 1) * GomokuMain.cellHeight)),
                        this.paint);
                canvas.drawLine(((GomokuMain.cellWidth / 2f)
                                + ((BoardLogic.winLine[1][0] - 1) * GomokuMain.cellWidth)),
                        ((GomokuMain.cellHeight / 2f)
                                + ((BoardLogic.winLine[1][1] - 1) * GomokuMain.cellHeight)),
                        ((GomokuMain.cellWidth / 2f)
                                + ((BoardLogic.winLine[2][0] - 1) * GomokuMain.cellWidth)),
                        ((GomokuMain.cellHeight / 2f)
                                + ((BoardLogic.winLine[2][1] - 1) * GomokuMain.cellHeight)),
                        this.paint);
                canvas.drawLine(((GomokuMain.cellWidth / 2f)
                                + ((BoardLogic.winLine[2][0] - 1) * GomokuMain.cellWidth)),
                        ((GomokuMain.cellHeight / 2f)
                                + ((BoardLogic.winLine[2][1] - 1) * GomokuMain.cellHeight)),
                        ((GomokuMain.cellWidth / 2f)
                                + ((BoardLogic.winLine[3][0] - 1) * GomokuMain.cellWidth)),
                        ((GomokuMain.cellHeight / 2f)
                                + ((BoardLogic.winLine[3][1] - 1) * GomokuMain.cellHeight)),
                        this.paint);
                canvas.drawLine(((GomokuMain.cellWidth / 2f)
                                + ((BoardLogic.winLine[3][0] - 1) * GomokuMain.cellWidth)),
                        ((GomokuMain.cellHeight / 2f)
                                + ((BoardLogic.winLine[3][1] - 1) * GomokuMain.cellHeight)),
                        ((GomokuMain.cellWidth / 2f)
                                + ((BoardLogic.winLine[4][0] - 1) * GomokuMain.cellWidth)),
                        ((GomokuMain.cellHeight / 2f)
                                + ((BoardLogic.winLine[4][1] - 1) * GomokuMain.cellHeight)),
                        this.paint);
            }
        } catch (NullPointerException e) {
            // A draw after release() or after GomokuMain.onDestroy has nulled the paints or
            // bitmaps ends here instead of crashing.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Coordinates are view-relative pixels, truncated to int.
        int curX = (int) event.getX();
        int curY = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = curX;
                this.downY = curY;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (inputLocked) {
                    break;
                }

                // No moves after a win; the board stays as it ended until a new game.
                if (BoardLogic.gameState == 1) {
                    break;
                }

                inputLocked = true;

                BoardLogic.handleTap(curX, curY);

                inputLocked = false;
                break;
            }
        }

        // Every event, including ACTION_DOWN and ignored taps, triggers a redraw.
        invalidate();

        // Returning true claims the gesture, so the view goes on to receive the ACTION_UP that
        // places a stone.
        return true;
    }

    /**
     * Must run on the thread that later reads contextHolder, since each thread sees its own value.
     */
    public void setContext(Context context) {
        GomokuView.contextHolder.set(context);
    }

}
