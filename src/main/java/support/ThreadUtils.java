/*
 * Singleton helper for running work on the main thread that lazily creates one instance and one
 * main-looper Handler, both under a lock on the class. A background HandlerThread is started when
 * the class loads.
 */
package support;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtils {
    private static final HandlerThread loaderThread = new HandlerThread ("ThreadUtils.Loader");

    private static ThreadUtils instance;
    private static Handler mainHandler;

    static {
        loaderThread.start();
    }

    private ThreadUtils() {
        // empty
    }

    public static ThreadUtils getInstance() {
        synchronized (ThreadUtils.class) {
            if (null == instance) {
                instance = new ThreadUtils();
            }
            return instance;
        }
    }

    private static Handler getMainHandler() {
        synchronized (ThreadUtils.class) {
            if (null == mainHandler) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    public boolean isMainThread() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is queued and runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

}
