package com.bradezo.gamespack.ball_color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Objects;

public class BallColorView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so one draw thread is shared by every view instance and by BallColorMain's static
     * calls.
     */
    private static BallColorThread gameThread; // thread that draws, animates

    public BallColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // make focusable so can handle events
        setFocusable(true);
    }

    public static void release() {
        if (gameThread != null) {
            gameThread.dispose();
            gameThread = null;
        }
    }

    public static void reset() {
        if (gameThread != null) {
            gameThread.restart();
        }
    }

    public static void stopAfterDelay() {
        try {
            // The caller is blocked for one second before the thread is told to stop.
            Thread.sleep(1000L);
            if (gameThread != null) {
                gameThread.setRunning(false);
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder newHolder, int newFormat, int newWidth, int newHeight) {
        try {
            // A thread can only be started once, so setup and start run only while it is still
            // NEW; later size changes are ignored.
            if ((gameThread != null) && (gameThread.getState() == Thread.State.NEW)) {
                gameThread.setSize(newWidth, newHeight);
                gameThread.restart();
                gameThread.start();
            }
        } catch (IllegalThreadStateException | NullPointerException ignored) {
        }
    }

    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is made for each surface, replacing any earlier one.
        gameThread = new BallColorThread(holder);
    }

    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (gameThread != null) {
                gameThread.setRunning(false);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return;
        }
        boolean retry = gameThread != null;
        // join is retried until the thread has exited, so the surface is not used after it is
        // destroyed; a thread already released by Back leaves nothing to wait for.
        while (retry) { //noinspection EmptyCatchBlock
            try {
                Objects.requireNonNull(gameThread).join();
                retry = false;
            } catch (Exception ignored) {
            } // retry until shut down complete
        }
    }
}
