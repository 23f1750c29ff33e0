package support;

import android.os.Handler;

/**
 * Runs a callback repeatedly, waiting the interval after each run, on the looper of the thread
 * that created it.
 */
public class RepeatingTask {
    private boolean running;
    private int intervalMs;
    private Runnable callback;
    private final Handler handler;
    private Runnable tick;

    public RepeatingTask(int intervalMs, Runnable callback) {
        this.intervalMs = intervalMs;
        setCallback(callback);
        // new Handler() binds to the creating thread's looper and fails on a thread that has none.
        handler = new Handler();
    }
    public void setInterval(int intervalMs) {
        this.intervalMs = intervalMs;
    }
    public void setCallback(Runnable callback) {
        // A null callback is ignored, leaving the previous one in place.
        if (null == callback) return;
        this.callback = callback;
        // The interval is read on each tick, so setInterval takes effect from the next post.
        tick = () -> {
            Runnable current = RepeatingTask.this.callback;
            if (null == current) return;
            current.run();
            // A callback that stopped the task is not run again.
            if (running) handler.postDelayed(tick, intervalMs);
        };
    }
    public void start() {
        if (running) return;
        // The first run happens only after one interval, not immediately.
        handler.postDelayed(tick, intervalMs);
        running = true;
    }
    public void stop() {
        // Only removes the current tick; a tick replaced earlier by setCallback that is still
        // posted runs once more.
        handler.removeCallbacks(tick);
        running = false;
    }
}
