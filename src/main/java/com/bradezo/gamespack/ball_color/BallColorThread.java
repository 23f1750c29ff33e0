/*
 * Animates and draws the balls of one level on a SurfaceView in its own loop. surfaceChanged calls
 * setSize before restart, so each new ball gets the board size; restart spawns the level's balls,
 * tallies their colours into BallColorMain.colorTallies and marks the leading colours in
 * topColors, and run then moves and draws every ball each pass. restart and each frame both lock
 * on the surface holder, so a new ball list never replaces the old one mid-frame. The thread reads
 * the static game state of BallColorMain and leaves its loop when running is cleared.
 */
package com.bradezo.gamespack.ball_color;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import support.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

import common.GameData;
import model.Ball;

public class BallColorThread extends Thread {
    private final SurfaceHolder holder; // for accessing Surface and pixels

    private long lastTime;

    /* Paint for the background. */
    private Paint backgroundPaint;

    private List balls;
    private int viewWidth;
    private int areaHeight;
    /**
     * Volatile because it is set from outside this thread while run polls it.
     */
    private volatile boolean running = false;

    public BallColorThread(SurfaceHolder sHolder) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFFEEEEEC);
        holder = sHolder; // save the surface holder
    }

    /**
     * Every colour whose tally equals the maximum is marked, so ties all count as right; for
     * example tallies 3, 5, 5, 2 mark the second and third colours. With no balls every tally is 0
     * and every colour is marked.
     */
    private void updateTopColors() {
        int topColor = 0;
        for (int i = 0; i < GameData.ballDrawables.size(); i++) {
            if (BallColorMain.colorTallies[i] > topColor) topColor = BallColorMain.colorTallies[i];
        }
        for (int i = 0; i < GameData.ballDrawables.size(); i++) {
            BallColorMain.topColors[i] = BallColorMain.colorTallies[i] == topColor;
        }
    }

    public void spawnBalls() {
        balls = new ArrayList();
        BallColorMain.levelPaused = false;
        // Uses the table row directly rather than BallColorMain.ballCount; each new ball's color
        // indexes colorTallies.
        for  (int i = 0; i < BallColorMain.levelTable[BallColorMain.levelIndex] [BallColorMain.countColumn]; i++) {
            balls.add(new Ball(viewWidth, areaHeight,
                    BallColorMain.ballSize/6));
            BallColorMain.colorTallies[((Ball) balls.get(balls.size()-1)).color]++;
        }
    }

    /**
     * Sets running before the view starts the thread, so run enters its loop.
     */
    public void restart() {
        synchronized (holder) {
            spawnBalls();
            updateTopColors();
            lastTime = System.currentTimeMillis();
            running = true;
        }
    }

    public void dispose() {
        backgroundPaint = null;
        while (balls.size() > 0) balls.remove(0);
        balls = null;
    }

    public void setRunning(boolean value) {
        running = value;
    }

    /* Callback invoked when the surface dimensions change. */
    public void setSize(int newWidth, int newHeight) {
        viewWidth = newWidth;
        // The board height leaves out cellSize, the height onCreate gives the colour buttons; this
        // reduced height is what each new Ball receives.
        areaHeight = (newHeight - BallColorMain.cellSize);
    }

    public void moveBalls() {
        for (int i = 0; i < balls.size(); i++) {
            ((Ball) balls.get(i)).move(balls);
        }
    }

    public void drawFrame(Canvas canvas) {

        canvas.drawRect(0f, 0f, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
        //now draw balls
        for (int i = 0; i < balls.size(); i++) {
            // During startLevel's pause levelPaused is set, so balls are removed rather than drawn
            // and the board empties.
            if (BallColorMain.levelPaused) {
                balls.remove(balls.get(i));
            } else {
                Ball thisBall = (Ball) balls.get(i);
                canvas.drawBitmap(BallColorMain.ballBitmaps[thisBall.color], (int) thisBall.x - 16, (int) thisBall.y - 16, BallColorMain.ballPaint);
            }
        }
        if (BallColorMain.wrongShown) {
            // Centres the overlay on the screen, e.g. a width of 1080 and a 200-pixel bitmap give
            // left 440.
            int left = (ScreenMetrics.getMetrics().widthPixels - GameData.wrong.getWidth()) / 2;
            int top = (ScreenMetrics.getMetrics().heightPixels - GameData.wrong.getHeight()) / 2;
            canvas.drawBitmap(GameData.wrong, left, top, null);
        }
        if (BallColorMain.rightShown) {
            int left = (ScreenMetrics.getMetrics().widthPixels - GameData.right.getWidth()) / 2;
            int top = (ScreenMetrics.getMetrics().heightPixels - GameData.right.getHeight()) / 2;
            canvas.drawBitmap(GameData.right, left, top, null);
        }
    }

    @Override
    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            Canvas canvas = null;
            try {
                // lock canvas for drawing
                canvas = holder.lockCanvas();
                // Holding the holder lock keeps restart from swapping the ball list during a move
                // or draw.
                synchronized (holder) {
                    moveBalls();
                    drawFrame(canvas);
                }
            } catch (Exception ignored) {
            } finally {
                if ((canvas != null) && (holder != null)) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
            // reset the timer once more than five seconds have passed
            int amountOfTimeToUpdate = (int) (now - lastTime);
            if (amountOfTimeToUpdate > 5000) {
                lastTime = System.currentTimeMillis();
            }
        }
    }
}
