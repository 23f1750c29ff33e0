/*
 * Runs a scratch-off picture screen with a toolbar of five buttons for brush size, three picture
 * modes and sharing. onCreate inflates the layout, makes each button a square one eighth of the
 * screen width, sets the starting stroke width and wires the listeners. It then puts the
 * ScratchView and the brush button into thread-local holders, which ScratchView reads when it is
 * first sized. Static fields (pictureMode, metrics, strokeWidth, topInset) carry the state that
 * ScratchView reads, and the brush listener writes straight into ScratchView.strokePaint. Mode
 * taps rebuild the view's bitmaps, and sharing renders the view into a PNG on external storage
 * that is sent through a chooser.
 */
package com.bradezo.gamespack.scratch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;


import support.GameConfig;
import support.ScreenMetrics;
import support.UnityAdsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import common.DrawableIds;
import common.ViewIds;
import common.LayoutIds;

public class ScratchMain extends Activity implements IUnityAdsInitializationListener
{

    /**
     * The view reads this when it rebuilds and draws. switchPicture sets it, and
     * ScratchView.onSizeChanged resets it to PICTURE_HIDE.
     */
    public static PictureMode pictureMode;
    static Random random;
    static Bitmap snapshot;
    public static int state = 0;
    /**
     * Subtracted from the screen height when ScratchView works out its drawing area; setupLayout
     * sets it to 0.
     */
    public static int topInset;
    /**
     * Absolute path of the last PNG that saveScreenshot chose; sharePicture opens it.
     */
    public static String savedPath;

    /**
     * Only 2, 3 and 4 are handled, meaning small, medium and large strokes of 10, 20 and 30 times
     * the screen density.
     */
    public static int brushLevel;
    /**
     * Stroke width in pixels, for example density 3.0 at level 3 gives 3.0 * 20 = 60 px.
     * ScratchView.initScratchState copies it into the stroke paint.
     */
    static int strokeWidth;
    /**
     * ScratchView reads the toolbar view from toolbarViewHolder in initScratchState. ThreadLocal
     * values are visible only on the thread that set them, so both the set and the get must run on
     * the UI thread.
     */
    public static final ThreadLocal scratchViewHolder = new ThreadLocal();
    public static final ThreadLocal toolbarViewHolder = new ThreadLocal();
    /**
     * Loaded once in onCreate; ScratchView takes its width and height in pixels from here.
     */
    static DisplayMetrics metrics;
    ScratchView scratchView;
    View brushButton, grayButton,colorButton, hideButton, shareButton;
    /**
     * Allows one share per visit to the screen; onResume clears it.
     */
    boolean shared = false;
    Configuration configuration;
    /**
     * Time in millis of the last mode switch that was accepted; switchPicture uses it as a
     * one-second throttle.
     */
    long lastSwitchTime = 0;
    /**
     * In PICTURE_HIDE the picture lies under an opaque cover. In PICTURE_GRAY and PICTURE_COLOR it
     * lies under a color-filtered copy of itself, and scratching removes that copy.
     */
    static public enum PictureMode {PICTURE_HIDE , PICTURE_GRAY, PICTURE_COLOR}

    private void setupLayout()
    {
        setContentView(LayoutIds.scratchMain);
        // With 0, the drawing area is the full screen height minus the toolbar height.
        topInset = 0;

    }

    /**
     * Taps less than 1000 ms after the last accepted switch are dropped, for example taps at t=0,
     * 800 and 1200 ms switch at 0 and 1200 only. The mode is stored before rebuildBitmaps because
     * the rebuild reads it. Any exception here ends the activity.
     */
    void switchPicture(PictureMode pictureMode)
    {
        try
        {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastSwitchTime > 1000)
            {
                scratchView.animate().rotationBy(360.0F);
                ScratchMain.pictureMode = pictureMode;
                scratchView.rebuildBitmaps();
                lastSwitchTime = nowTime;
            }

        }
        catch (Exception e)
        {
            System.gc();

            finish();

        }
    }

    /**
     * Nothing is sent if saving fails, and shared stays false so a later tap can try again.
     */
    public void sharePicture()
    {
        if (!shared) {
            if (!saveScreenshot("ScrapePrincess"))
                return;

            File imageFileToShare = new File(savedPath);
            // The authority must match a FileProvider declared for this package, otherwise
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, GameConfig.packageName + ".provider", imageFileToShare);
            shared = true;
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, ""));
        }
    }

    /**
     * Draws the flat picture and its current top layer, with the scratched holes but without any
     * mesh warp, into a bitmap the size of the drawing area. It always returns true.
     */
    boolean captureBitmap()  {
        snapshot = Bitmap.createBitmap(ScratchView.viewWidth, ScratchView.viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot) ;
        scratchView.drawPicture(canvas);
        return true;
    }

    /**
     * The file name gets the current millis appended, so each call writes a new file, for example
     * "ScrapePrincess1700000000000.png". If an IOException occurs, the error is printed and false
     * is returned.
     */
    public boolean saveScreenshot(String filename)
    {
        File externalPath = Environment.getExternalStorageDirectory();
        File fPath = new File(externalPath.getPath() + "/ScrapePrincess");
        // mkdirs has no effect when the directory already exists.
        fPath.mkdirs();
        try{
            filename += System.currentTimeMillis();
            savedPath = fPath  + "/" +
                    filename
                    + ".png";
            // try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream fOut = new FileOutputStream(fPath  + "/" +
                    filename +
                    ".png"))
            {
                if (captureBitmap())
                {
                    snapshot.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    public void bindScratchView(ScratchView scratchView)
    {
        scratchViewHolder.set(scratchView);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Each step below runs inside one try, so a failure part way leaves the rest of the setup
        // undone.
        super.onCreate(savedInstanceState);
        try
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
            random = new Random();
            configuration = getResources().getConfiguration();
            
            System.gc();
            requestWindowFeature( Window.FEATURE_NO_TITLE );
            state = 0;
            setupLayout();
            // Both views must come from the inflated layout before any of them is used; a null
            // lookup lands in the NullPointerException handler.
            scratchView = (ScratchView) findViewById(ViewIds.scratchView);
            hideButton = findViewById(ViewIds.hideButton);
            brushButton = findViewById(ViewIds.brushButton);
            grayButton = findViewById(ViewIds.grayButton);
            colorButton = findViewById(ViewIds.colorButton);
            shareButton = findViewById(ViewIds.shareButton);
            brushLevel = 4;
            // Each button gets the same square size, for example width 1080 px gives 135 x 135.
            // The brush button's height becomes the toolbar height that ScratchView takes off the
            // drawing area.
            ViewGroup.LayoutParams iconLayout = brushButton.getLayoutParams();
            metrics = ScreenMetrics.loadMetrics(getWindowManager());
            iconLayout.width = metrics.widthPixels / 8;
            iconLayout.height = metrics.widthPixels / 8;
            iconLayout = hideButton.getLayoutParams();
            iconLayout.width = metrics.widthPixels / 8;
            iconLayout.height = metrics.widthPixels / 8;
            iconLayout = shareButton.getLayoutParams();
            iconLayout.width = metrics.widthPixels / 8;
            iconLayout.height = metrics.widthPixels / 8;
            iconLayout = grayButton.getLayoutParams();
            iconLayout.width = metrics.widthPixels / 8;
            iconLayout.height = metrics.widthPixels / 8;
            iconLayout = colorButton.getLayoutParams();
            iconLayout.width = metrics.widthPixels / 8;
            iconLayout.height = metrics.widthPixels / 8;
            // brushLevel was just set to 4, so at startup only the large case runs. The width is
            // stored but not applied here, because strokePaint does not exist until ScratchView is
            // sized.
            switch (brushLevel)
            {
                case 2:
                    brushButton.setBackgroundResource(DrawableIds.brushSmall);
                    strokeWidth   = (int)(ScreenMetrics.loadMetrics(getWindowManager()).density * 10);
                    break;
                case 3:
                    brushButton.setBackgroundResource(DrawableIds.brushMedium);
                    strokeWidth   = (int)(ScreenMetrics.loadMetrics(getWindowManager()).density * 20);
                    break;
                case 4:
                    brushButton.setBackgroundResource(DrawableIds.brushLarge);
                    strokeWidth   = (int)(ScreenMetrics.loadMetrics(getWindowManager()).density * 30);
                    break;

            }
            grayButton.setBackgroundResource(DrawableIds.grayIcon);
            colorButton.setBackgroundResource(DrawableIds.colorIcon);
            hideButton.setBackgroundResource(DrawableIds.hideIcon);
            shareButton.setBackgroundResource(DrawableIds.shareIcon);

            // Each tap cycles the brush size: small -> medium -> large -> small
            brushButton.setOnClickListener(view -> {
                if (brushButton != null)
                {
                    switch (brushLevel) {
                        case 2:
                            brushButton.setBackgroundResource(DrawableIds.brushMedium);
                            // Unlike at startup, the paint already exists by the time a tap
                            // arrives, so the new width is set on it right away.
                            strokeWidth   = (int)(ScreenMetrics.loadMetrics(getWindowManager()).density * 20);
                            ScratchView.strokePaint.setStrokeWidth(strokeWidth);
                            brushLevel = 3;
                            break;
                        case 3:
                            brushButton.setBackgroundResource(DrawableIds.brushLarge);
                            strokeWidth   = (int)(ScreenMetrics.loadMetrics(getWindowManager()).density * 30);
                            ScratchView.strokePaint.setStrokeWidth(strokeWidth);
                            brushLevel = 4;
                            break;
                        case 4:
                            brushButton.setBackgroundResource(DrawableIds.brushSmall);
                            strokeWidth   = (int)(ScreenMetrics.loadMetrics(getWindowManager()).density * 10);
                            ScratchView.strokePaint.setStrokeWidth(strokeWidth);
                            brushLevel = 2;
                            break;

                    }
                }

            });
            hideButton.setOnClickListener(
                    view -> switchPicture(PictureMode.PICTURE_HIDE));

            grayButton.setOnClickListener(
                    view -> switchPicture(PictureMode.PICTURE_GRAY));

            colorButton.setOnClickListener(
                    view -> switchPicture(PictureMode.PICTURE_COLOR));

            shareButton.setOnClickListener(
                    view -> sharePicture());


            // Both holders must be filled before ScratchView.onSizeChanged runs, because
            // initScratchState reads the toolbar height through toolbarViewHolder.
            bindScratchView(scratchView);
            setToolbarView(brushButton);

        }
        catch (NullPointerException e)
        {

            // A missing view here (a null lookup) ends the activity with RESULT_OK.
            setResult(RESULT_OK);
            finish();

        }
        catch (OutOfMemoryError e)
        {
            // The activity is left running with whatever parts were set up before the error.
            System.gc();
        }
    }



    @Override
    public void onDestroy()
    {
        // Shows an ad through the helper before the references are released.
        UnityAdsHelper.showAd(this);
        if (scratchView != null) {scratchView = null;}
        // snapshot is static and would outlive this activity, so its pixels are released here.
        if (snapshot != null)  {snapshot.recycle(); snapshot = null;}
        brushButton = null;
        grayButton = null;
        colorButton = null;
        hideButton = null;
        shareButton = null;
        setResult(RESULT_OK);


        super.onDestroy();
    }

    @Override
    public void onInitializationComplete() {
        // Fires once the ads SDK is ready; only then is an ad loaded.
        UnityAdsHelper.loadAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clearing shared when the user comes back, for example from the share chooser, allows
        // another share.
        shared = false;
        shareButton = findViewById(ViewIds.shareButton);
    }

    /**
     * Stores the toolbar view whose height is taken off the drawing area.
     *
     * @param toolbarView
     *            toolbar view
     */
    public void setToolbarView(View toolbarView) {
        toolbarViewHolder.set(toolbarView);
    }

}
