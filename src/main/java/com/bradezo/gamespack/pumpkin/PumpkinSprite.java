/*
 * Holds a bitmap with an item kind, a position and a movable origin, and shows a transformed copy
 * of the unchanged source bitmap. Rotation and scaling both append to one Matrix that is never
 * reset, so each call compounds with all earlier ones. updateBitmap rebuilds the shown bitmap from
 * the source through the whole matrix. The stored width and height follow the shown bitmap and are
 * the divisors for the next scale factor, so a resize is expressed as a ratio to the current size.
 */
package com.bradezo.gamespack.pumpkin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextPaint;

public class PumpkinSprite {
    private Bitmap sourceBitmap;
    private Bitmap bitmap;
    Matrix matrix;
    private boolean ready = false;
    Path pth;
    float fontSize = 25;
    float scaleX;
    float scaleY;
    int posY;
    int posX;
    TextPaint myTextPaint;
    private int bitmapWidth;
    private PumpkinMain.ItemKind kind;
    private int bitmapHeight;
    private int originY = 0;
    private int originX = 0;

    public PumpkinSprite(final Bitmap bitmap, Point point, PumpkinMain.ItemKind kind) {
        new BitmapFactory.Options().inJustDecodeBounds = true;
        sourceBitmap = bitmap;
        this.bitmap = bitmap;
        posX = point.x;
        // posX and originX start equal, but afterwards only the origin has setters in this class;
        // the same holds for posY and originY.
        originX = posX;
        posY = point.y;
        originY = posY;
        bitmapHeight = this.bitmap.getHeight();
        bitmapWidth = this.bitmap.getWidth();
        this.kind = kind;
        scaleY = 1;
        scaleX = 1;
        ready = true;
        matrix = new Matrix();
    }

    public void rotate(float angle) {
        matrix.postRotate(angle);
        updateBitmap();
    }

    public void updateBitmap() {
        try {
            if (sourceBitmap != null) {
                // The result is sized to the bounds of the transformed source, so a 45-degree
                // rotation of a 100×100 source gives about 142×142, which is why the sizes are
                // read again here.
                bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), matrix, true);
                bitmapHeight = bitmap.getHeight();
                bitmapWidth = bitmap.getWidth();
            }
        } catch (final NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public void recycle() {
        sourceBitmap = null;
        bitmap = null;
        myTextPaint = null;
        pth = null;
        System.gc();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public PumpkinMain.ItemKind getKind() {
        return kind;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    void setOriginX(int x) {
        originX = x;
    }

    void setOriginY(int y) {
        originY = y;
    }

    public void setSize(int height, int width) {
        if (height < 30) {
            height = 30;
        }
        if (width < 30) {
            width = 30;
        }
        // Factors are ratios to the current size: setSize(20, 60) on a 120×40 sprite raises the
        // height to 30 and scales by 0.5 across and 0.75 down.
        setScale((float) width / bitmapWidth, (float) height / bitmapHeight);
        // Stores the requested size, replacing the size measured inside updateBitmap.
        bitmapHeight = height;
        bitmapWidth = width;
    }

    public void setHeight(int height) {
        // Heights of 30 or less are ignored here, whereas setSize raises them to 30.
        if (height > 30) {
            setScaleY((float) height / bitmapHeight);
            bitmapHeight = height;
        }
    }

    public void applyScale() {
        // postScale multiplies onto every earlier rotation and scale, so the same factor applied
        // twice scales by its square.
        matrix.postScale(scaleX, scaleY);
        updateBitmap();
    }

    public void setScaleX(float scaleXfactor) {
        scaleX = scaleXfactor;
        // Resetting scaleY keeps the vertical size while the matrix stretches only horizontally.
        scaleY = 1;
        applyScale();
    }

    public void setScale(float scaleXFactor, float scaleYFactor) {
        scaleX = scaleXFactor;
        scaleY = scaleYFactor;
        applyScale();
    }

    public void setScaleY(float scaleYFactor) {
        scaleX = 1;
        scaleY = scaleYFactor;
        applyScale();
    }

    public void setWidth(int width) {
        if (width > 30) {
            setScaleX((float) width / bitmapWidth);
            bitmapWidth = width;
        }
    }
}
