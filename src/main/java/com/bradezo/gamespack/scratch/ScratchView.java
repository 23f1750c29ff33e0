/*
 * Implements the scratch-off view: a top bitmap is drawn over a randomly chosen picture, and
 * finger strokes erase pixels from that top layer. In PICTURE_HIDE the top layer is an opaque
 * cover and the picture is drawn as a mesh warped by MeshWarp. In PICTURE_GRAY and PICTURE_COLOR
 * it is a color-filtered copy of the picture. onSizeChanged calls initScratchState to size the
 * area from ScratchMain's static metrics and toolbar holder, then rebuildBitmaps decodes a picture
 * from GameData.pictureIds. onTouchEvent builds a smoothed path, and onDraw paints that path into
 * the top layer on every frame before drawing the layers. Kept bitmaps are tracked in bitmapPool
 * so the next rebuild can recycle them.
 */
package com.bradezo.gamespack.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import support.MeshWarp;

import java.util.LinkedList;
import java.util.Random;

import common.GameData;

public class ScratchView extends View
{

    /**
     * Static and null until initScratchState runs, so the stroke helpers ignore touches that come
     * before the first sizing.
     */
    private static Path scratchPath;
    /**
     * Set when the finger lifts; in PICTURE_HIDE the next onDraw sends the saved event to MeshWarp
     * once and clears it.
     */
    private boolean touchPending;
    private float lastX, lastY;
    Bitmap coverBitmap, pictureBitmap;
    /**
     * Size of the drawing area from initScratchState, not the w and h passed to onSizeChanged; all
     * bitmaps are made at this size.
     */
    static int viewWidth;
    static int viewHeight;

    /**
     * Top layer in PICTURE_GRAY and PICTURE_COLOR; in those modes drawCanvas draws into it.
     */
    Bitmap colorBitmap;
    Bitmap filteredBitmap;
    ColorFilter colorFilter;
    Canvas tempCanvas;
    Paint filterPaint;
    Paint bitmapPaint = new Paint();

    /**
     * A private copy of the latest touch event, recycled and replaced on every touch.
     */
    MotionEvent lastEvent;
    static ViewGroup.LayoutParams toolbarParams;
    private Canvas drawCanvas;
    /**
     * Created by initScratchState; ScratchMain's brush button changes its width.
     */
    public static Paint strokePaint;
    /**
     * SRC mode writes the paint's transparent color instead of blending it, so stroked pixels
     * become fully transparent and show the layer beneath.
     */
    static Xfermode clearMode;

    /**
     * A 4x5 color matrix: the red, green and blue rows each take 0.3 R + 0.59 G + 0.11 B, and the
     * alpha row passes alpha through. For example, pure red (255, 0, 0) becomes (76.5, 76.5,
     * 76.5).
     */
    float colorMatrix[] = {
            (float)0.3, (float)0.59, (float) 0.11, 0, 0,
            (float)0.3, (float)0.59, (float) 0.11, 0, 0,
            (float)0.3, (float)0.59, (float) 0.11, 0, 0,
            0, 					0 				   , 0, 1, 0
    };
    Random random;

    /**
     * The two-argument constructor used when the view is inflated from a layout; the bitmaps are
     * made later, once the size is known.
     */
    public ScratchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        filterPaint  = new Paint();
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
        bitmapPool = new LinkedList<Bitmap>();
    }
    /**
     * Must run after ScratchMain.onCreate has set metrics, strokeWidth and the toolbar holder on
     * this thread. The drawing area is the screen height minus the toolbar height and topInset.
     * For example, 1920 - 135 - 0 = 1785 px.
     */
    public static void initScratchState()
    {
        toolbarParams = ((View) ScratchMain.toolbarViewHolder.get()).getLayoutParams();
        viewHeight = ScratchMain.metrics.heightPixels - toolbarParams.height - ScratchMain.topInset ;
        viewWidth = ScratchMain.metrics.widthPixels;
        scratchPath = new Path();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        strokePaint.setXfermode(clearMode);
        strokePaint.setStrokeWidth(ScratchMain.strokeWidth);
        strokePaint.setStrokeCap( Paint.Cap.ROUND);
        strokePaint.setColor(Color.TRANSPARENT);

    }

    /**
     * Holds every bitmap kept from a rebuild; rebuildBitmaps empties it and recycles each one
     * before making new ones.
     */
    LinkedList bitmapPool;

    /**
     * Moves under 4 px on both axes are dropped. Otherwise a quadratic curve is added with the
     * previous point as control and the midpoint as end. For example, from (100,100) to (110,100)
     * the curve ends at (105,100), and (110,100) becomes the new previous point.
     */
    private void smoothLineTo(float x, float y) {
        if (scratchPath != null) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                scratchPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        }
    }

    private void startStroke(float x, float y) {
        if (scratchPath != null) {
            // Resetting the path means it holds only the current stroke, which onDraw draws again
            // on every frame.
            scratchPath.reset();
            scratchPath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }
    }

    private void endStroke() {
        if (scratchPath != null && strokePaint != null) {
            // The closing line reaches the last touch point that the curves stopped halfway to,
            // before the whole stroke is burned into the top layer.
            scratchPath.lineTo(lastX, lastY);
            drawCanvas.drawPath(scratchPath, strokePaint);
            scratchPath.reset();
        }
    }
    /**
     * Makes a new bitmap of the same size and draws the source into it through the color matrix
     * filter. In COLOR mode each weight is in [0, 1), so the three can add up to almost 3, and
     * bright pixels clip at 255.
     */
    public Bitmap applyColorFilter(Bitmap source)
    {
        filteredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        bitmapPool.add(filteredBitmap);

        if (ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_COLOR)
        {
            // In COLOR mode, each column gets one random weight shared by all three rows. This
            // gives a random grayscale.
            colorMatrix[10] = colorMatrix[5] = colorMatrix[0] = random.nextFloat();
            colorMatrix[11] = colorMatrix[6] = colorMatrix[1] = random.nextFloat();
            colorMatrix[12] = colorMatrix[7] = colorMatrix[2] = random.nextFloat();
        }
        else
        {
            colorMatrix[10] = colorMatrix[5] = colorMatrix[0] = (float)0.3;
            colorMatrix[11] = colorMatrix[6] = colorMatrix[1] = (float)0.59;
            colorMatrix[12] = colorMatrix[7] = colorMatrix[2] = (float) 0.11;
        }
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        filterPaint.setColorFilter(colorFilter);
        tempCanvas = new Canvas(filteredBitmap);
        tempCanvas.drawBitmap(source, 0, 0, filterPaint);
        return filteredBitmap;

    }

    /**
     * Used by ScratchMain.captureBitmap to get a still image: the picture, then the current top
     * layer for the mode, holes included.
     */
    public void drawPicture(Canvas canvas)
    {
        if (ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_HIDE)
        {
            canvas.drawBitmap(pictureBitmap, 0, 0,null);
            canvas.drawBitmap(coverBitmap, 0, 0, null);
        }
        else
        {
            canvas.drawBitmap(pictureBitmap, 0, 0, null);
            canvas.drawBitmap(colorBitmap, 0, 0, null);
        }
    }

    public void rebuildBitmaps()
    {
        Context context = getContext();
        while (!bitmapPool.isEmpty()) ((Bitmap)bitmapPool.removeLast()).recycle();
        if (pictureBitmap != null) {pictureBitmap.recycle(); pictureBitmap = null;}
        if (colorBitmap != null)  {colorBitmap.recycle(); colorBitmap = null;}
        if (coverBitmap != null) {coverBitmap.recycle(); coverBitmap = null;}
        drawCanvas = null;

        System.gc();
        try
        {
            coverBitmap = Bitmap.createBitmap( viewWidth, viewHeight , Bitmap.Config.ARGB_8888);
            bitmapPool.add(coverBitmap);
            // In these modes the strokes draw into colorBitmap. coverBitmap is still filled, but
            // onDraw does not draw it.
            if ( ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_GRAY || ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_COLOR)
            {
                Bitmap bpd = BitmapFactory.decodeResource(context.getResources(), GameData.pictureIds.get(random.nextInt(GameData.pictureIds.size())));
                pictureBitmap = Bitmap.createScaledBitmap(bpd, viewWidth, viewHeight, true);
                bitmapPool.add(pictureBitmap);
                Bitmap bfd = applyColorFilter(pictureBitmap);
                // The filtered copy is already at the view size, so this scale copies it
                // unchanged.
                colorBitmap = Bitmap.createScaledBitmap(bfd, viewWidth, viewHeight, false);
                bitmapPool.add(colorBitmap);
                bpd.recycle();
                bfd.recycle();
                drawCanvas = new Canvas(colorBitmap);
                coverBitmap.eraseColor(0xff8888ff);
            }
            else
            {
                // OR with 0xff000000 sets alpha to full, so the cover is opaque, for example
                // 0x12345678 becomes 0xff345678.
                coverBitmap.eraseColor((random.nextInt()) | 0xff000000);
                drawCanvas = new Canvas(coverBitmap);
                Bitmap bpd = BitmapFactory.decodeResource(context.getResources(), GameData.pictureIds.get(random.nextInt(GameData.pictureIds.size())));
                pictureBitmap = Bitmap.createScaledBitmap(bpd, viewWidth, viewHeight, true);
                bitmapPool.add(pictureBitmap);
                bpd.recycle();

            }
            // MeshWarp gets the new picture, and the stroke path is cleared so an old stroke is
            // not drawn onto the new layer.
            MeshWarp.initMesh(pictureBitmap);
            scratchPath.reset();
            invalidate();
        }
        catch (Exception | OutOfMemoryError e)
        {
            // Retry once after collecting garbage
            try {
                // Bitmaps added to the pool by the failed attempt stay there until the next
                // rebuild recycles them. If this try fails as well, the error is swallowed and
                // pictureBitmap may be null, so onDraw starts a rebuild again.
                System.gc();
                coverBitmap = Bitmap.createBitmap( viewWidth, viewHeight , Bitmap.Config.ARGB_8888);
                bitmapPool.add(coverBitmap);
                if (ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_GRAY || ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_COLOR) {
                    Bitmap bpd = BitmapFactory.decodeResource(context.getResources(), GameData.pictureIds.get(random.nextInt(GameData.pictureIds.size())));
                    pictureBitmap = Bitmap.createScaledBitmap(bpd, viewWidth, viewHeight, true);
                    bitmapPool.add(pictureBitmap);
                    Bitmap bfd = applyColorFilter(pictureBitmap);
                    colorBitmap = Bitmap.createScaledBitmap(bfd, viewWidth, viewHeight, false);
                    bitmapPool.add(colorBitmap);
                    bpd.recycle();
                    bfd.recycle();
                    drawCanvas = new Canvas(colorBitmap);
                    coverBitmap.eraseColor(0xff8888ff);
                } else {
                    coverBitmap.eraseColor((random.nextInt()) | 0xff000000);
                    drawCanvas = new Canvas(coverBitmap);
                    Bitmap bpd = BitmapFactory.decodeResource(context.getResources(), GameData.pictureIds.get(random.nextInt(GameData.pictureIds.size())));
                    pictureBitmap = Bitmap.createScaledBitmap(bpd, viewWidth, viewHeight, true);
                    bitmapPool.add(pictureBitmap);
                    bpd.recycle();
                }
                MeshWarp.initMesh(pictureBitmap);
                scratchPath.reset();
                invalidate();
            } catch (Exception | OutOfMemoryError e2)
            {
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            // Builds the bitmaps lazily; this frame draws nothing and invalidate in the rebuild
            // asks for another.
            if (pictureBitmap == null) { rebuildBitmaps(); return;}

            if (ScratchMain.pictureMode != ScratchMain.PictureMode.PICTURE_HIDE)
            {
                canvas.drawBitmap(pictureBitmap, 0, 0, bitmapPaint);
                // The current stroke is drawn into the top layer on every frame, so it shows while
                // the finger is still moving.
                drawCanvas.drawPath(scratchPath, strokePaint);
                canvas.drawBitmap(colorBitmap, 0, 0, bitmapPaint);
            }
            else
            {
                // The view matrix from MeshWarp transforms both the 20 x 20 warped picture mesh
                // and the cover drawn after it.
                canvas.concat(MeshWarp.getViewMatrix());
                canvas.drawBitmapMesh(pictureBitmap, 20, 20, MeshWarp.warpedPoints,0, null, 0, null);
                drawCanvas.drawPath(scratchPath, strokePaint);
                canvas.drawBitmap(coverBitmap, 0, 0, bitmapPaint);
                if (touchPending)
                {
                    // The saved event is moved to (0,0) before MeshWarp gets it, and another frame
                    // is requested to show the result.
                    lastEvent.setLocation(0, 0);
                    MeshWarp.onTouch(lastEvent);
                    touchPending = false;
                    invalidate();
                }
            }
        }
        catch (NullPointerException e)
        {
            Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
        }
        catch (RuntimeException e)
        {
            // Any other runtime failure while drawing rebuilds everything with a new random
            // picture.
            System.gc();
            rebuildBitmaps();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        try
        {
            // initScratchState runs on every size change, so a resize also creates a new path and
            // paint at the current strokeWidth.
            initScratchState();
            coverBitmap = Bitmap.createBitmap(viewWidth, viewHeight , Bitmap.Config.ARGB_8888);
            bitmapPool.add(coverBitmap);
            drawCanvas = new Canvas(coverBitmap);
            // Each size change forces PICTURE_HIDE; the cover made above goes into the pool and
            // the rebuild replaces it.
            ScratchMain.pictureMode = ScratchMain.PictureMode.PICTURE_HIDE;
            rebuildBitmaps();
        }
        catch (NullPointerException e)
        {
            Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {

            int eventAction = event.getAction();
            // Coordinates are cut to whole pixels before they reach the stroke helpers.
            int X = (int)event.getX();
            int Y = (int)event.getY();
            // A copy is kept for onDraw, because the framework reuses the live event once this
            // handler returns.
            if (lastEvent != null) lastEvent.recycle();
            lastEvent = MotionEvent.obtain(event);
            // MeshWarp gets every event, moves included, before the stroke is updated.
            MeshWarp.onTouch(event);
            switch (eventAction)
            {
                case MotionEvent.ACTION_DOWN:
                    startStroke(X, Y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    smoothLineTo(X, Y);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    touchPending = true;
                    break;
            }
        }
        catch (NullPointerException e){
        }
        invalidate();

        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }

    /**
     * Set per thread by setContext.
     */
    public static final ThreadLocal contextHolder = new ThreadLocal();

    /**
     * Stores the given context for the current thread.
     *
     * @param context
     *            context to store
     */
    public void setContext(Context context) {
        contextHolder.set(context);
    }

}
