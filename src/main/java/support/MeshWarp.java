/*
 * Keeps a 21 by 21 grid of mesh points over a bitmap and bends it toward the latest touch.
 * initMesh must run first: it fills both the untouched and the warped point arrays and resets the
 * view matrix to identity. Each onTouch maps the touch into bitmap space and, if its integer
 * position changed, recomputes every warped point from the untouched grid, so warps never
 * accumulate.
 */
package support;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

public abstract class MeshWarp {

    /**
     * Row-major points stored as interleaved x, y pairs: 441 points, 882 floats.
     */
    public static final float[] warpedPoints = new float[21 * 21 * 2]; // 21 x 21 points, xy
    private static final float[] originalPoints = new float[21 * 21 * 2];
    private static final Matrix viewMatrix = new Matrix();
    private static final Matrix inverseMatrix = new Matrix();
    private static int lastX = -9999;
    private static int lastY;

    public static void initMesh(Bitmap bitmap) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        int pointNum = 0;
        for (int i = 0; i <= 20; i++) {
            float row = height *
                i / 20.0f;
            for (int j = 0; j <= 20; j++) {
                float column = width *
                    j / 20.0f;
                setPoint(warpedPoints, pointNum, column, row);
                setPoint(originalPoints, pointNum, column, row);
                pointNum++;
            }
        }
        Matrix matrix = viewMatrix;
        matrix.setTranslate(0.0f, 0.0f);
        matrix.invert(inverseMatrix);
    }

    public static Matrix getViewMatrix() {
        return viewMatrix;
    }

    public static void onTouch(MotionEvent motionEvent) {
        float[] pt = {motionEvent.getX(), motionEvent.getY()};
        inverseMatrix.mapPoints(pt);
        float x = pt[0];
        float y = pt[1];
        int xi = (int) x;
        int yi = (int) y;
        if (lastX == xi && lastY == yi) {
            return;
        }
        lastX = xi;
        lastY = yi;
        warpMesh(x, y);
    }

    private static void setPoint(float[] mesh, int point, float x, float y) {
        int index = point * 2;
        mesh[index] = x;
        mesh[index + 1] = y;
    }

    private static void warpMesh(float x, float y) {
        float[] basicMesh = originalPoints;
        float[] warpedMesh = warpedPoints;
        for (int i = 0; i < warpedMesh.length; i += 2) {
            float dx = x - basicMesh[i];
            float dy = y - basicMesh[1 + i];
            float d2 = dx * dx + dy * dy;
            // Pull falls off as 10000 over the cube of the distance, and the tiny terms keep a
            // touch exactly on a point from dividing by zero. At distance 50, pull is 10000 /
            // (2500 × 50) = 0.08, so that point moves 4 units toward the touch.
            float pull = (10000.0f / (1.0E-6f + d2)) / (((float) Math.sqrt(d2)) + 1.0E-6f);
            // Points closer than about 21.5 units get a pull of at least 1 and snap onto the touch
            // itself.
            if (pull >= 1.0f) {
                warpedMesh[i] = x;
                warpedMesh[1 + i] = y;
            } else {
                warpedMesh[i] = basicMesh[i] + (pull * dx);
                warpedMesh[1 + i] = basicMesh[1 + i] + (pull * dy);
            }
        }
    }
}
