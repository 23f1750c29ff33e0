/*
 * Caches the default display's metrics on first load and serves that cached object afterwards;
 * getMetrics returns null until loadMetrics has run.
 */
package support;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public abstract class ScreenMetrics {
    private static DisplayMetrics metrics = null;

    public static DisplayMetrics getMetrics () {
    	return ScreenMetrics.metrics;
    }

    public static DisplayMetrics loadMetrics(WindowManager wm) {
		if (metrics == null) {
			metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			// One device model has its reported height reduced by 20 pixels.
			if (Build.MODEL.equals("Kindle Fire")) {
				metrics.heightPixels -= 20;
			}
		}
		return metrics;
	}
}
