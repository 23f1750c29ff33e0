// Stand-in for the maker's private framework library (com.bradezo.framework_library), which can't be had here.
package com.bradezo.framework_library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView with its own drawing thread. Once the size is known, initGame() and onSurfaceReady()
 * run once; then each frame is cleared and drawn by update(), onUpdate(), drawFrame() and onRender().
 * All hooks do nothing here, so a subclass overrides only the ones it uses.
 */
public class BaseSurfaceViewFPS extends SurfaceView {

    private static final long FRAME_TIME_MS = 1000 / 60;

    protected Canvas canvas;
    protected Paint paint;

    protected int screenWidth;
    protected int screenHeight;
    protected int viewWidth;
    protected int viewHeight;

    private final Object frameLock = new Object();
    private volatile boolean initialized = false;
    private boolean released = false;
    private volatile boolean running = false;
    private Thread drawThread;

    public BaseSurfaceViewFPS(Context context) {
        super(context);
        init();
    }

    public BaseSurfaceViewFPS(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSurfaceViewFPS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Every caller passes the centre x to drawText.
        paint.setTextAlign(Paint.Align.CENTER);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                sizeKnown(width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                pause();
            }
        });
    }

    protected void initGame() {
    }

    protected void onSurfaceReady() {
    }

    protected void update() {
    }

    protected void onUpdate() {
    }

    public void drawFrame() {
    }

    public void onRender() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Also here, since some holders (Robolectric's) never call surfaceChanged.
        sizeKnown(w, h);
    }

    /**
     * Stores the size; the first time it is non-zero, calls initGame() then onSurfaceReady().
     */
    private void sizeKnown(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        synchronized (frameLock) {
            screenWidth = width;
            screenHeight = height;
            viewWidth = width;
            viewHeight = height;
            if (!initialized) {
                initialized = true;
                initGame();
                onSurfaceReady();
            }
        }
    }

    /**
     * Draws one frame into the given canvas: clears it, then update(), onUpdate(), drawFrame(),
     * onRender(). The drawing thread uses it for each frame; tests and hosts may call it directly.
     */
    public void renderFrame(Canvas target) {
        synchronized (frameLock) {
            canvas = target;
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                update();
                onUpdate();
                drawFrame();
                onRender();
            } finally {
                canvas = null;
            }
        }
    }

    private void start() {
        if (released || running) {
            return;
        }
        running = true;
        drawThread = new Thread(this::drawLoop, "BaseSurfaceViewFPS");
        drawThread.start();
    }

    private void drawLoop() {
        SurfaceHolder holder = getHolder();
        while (running) {
            long frameStart = System.currentTimeMillis();
            if (initialized) {
                Canvas locked = holder.lockCanvas();
                // No canvas (surface not ready, or Robolectric): skip this frame.
                if (locked != null) {
                    try {
                        renderFrame(locked);
                    } finally {
                        holder.unlockCanvasAndPost(locked);
                    }
                }
            }
            long wait = FRAME_TIME_MS - (System.currentTimeMillis() - frameStart);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Stops the drawing thread and waits for it; it starts again when the surface is created anew.
     */
    public void pause() {
        running = false;
        Thread thread = drawThread;
        drawThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stops the drawing thread for good.
     */
    public void release() {
        released = true;
        pause();
    }
}
