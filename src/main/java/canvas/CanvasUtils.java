/*
 * Forwards saveLayerAlpha to Canvas and returns its save count for a later restoreToCount, and
 * declares a Painter callback type.
 */
package canvas;

import android.graphics.Canvas;

public abstract class CanvasUtils {

    public static int saveLayerAlpha(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

    public interface Painter {

        void paint(Canvas canvas);
    }
}
