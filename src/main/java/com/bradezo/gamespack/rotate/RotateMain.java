/*
 * Runs the rotating-tile puzzle screen, where the grid size comes from levelTable at levelIndex.
 * It sets up a square hint button and a dialog that shows the whole picture, then has RotateView
 * build the board. RotateView reads the static fields cols, rows, imageIndex, currentImage,
 * metrics and extraHeight from this class. When the board is solved, RotateView sets soundPending;
 * a RepeatingTask calling onTick sees the flag, plays the next sound if effects are on, and calls
 * advanceLevel. The back key shows an ad and finishes, and onDestroy stores maxLevel.
 */
package com.bradezo.gamespack.rotate;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bradezo.gamespack.levels;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import support.RepeatingTask;
import support.ScreenMetrics;
import support.UnityAdsHelper;

import java.util.Random;

import common.GameData;
import common.LayoutIds;
import common.ViewIds;

public class RotateMain extends Activity implements IUnityAdsInitializationListener {

    RotateView rotateView;
    View hintButton;
    /**
     * Static, so one dialog is shared by every instance; finishGame sets it back to null.
     */
    private static Dialog dialog;
    ImageView dialogImage;
    /**
     * The picture shown is imageIndex modulo GameData.pictures.size(); with 10 pictures, index 12
     * gives picture 2.
     */
    public static int imageIndex = 0;
    public static int soundIndex = 0;
    RepeatingTask ticker;
    MediaPlayer player;
    static Random random;
    static DisplayMetrics metrics;
    /**
     * A ThreadLocal returns only what was set on the same thread, so RotateView sees these values
     * only when it runs on the thread that called the setters.
     */
    public static final ThreadLocal rotateViewRef = new ThreadLocal();
    public static final ThreadLocal hintButtonRef = new ThreadLocal();
    /**
     * Set by RotateView.onDraw once every tile is upright, and cleared by onTick before it
     * advances, so each solve advances only once.
     */
    public static boolean soundPending = false;
    Configuration config;

    /**
     * In each row, index 0 gives the column count and index 1 the row count; the code here reads
     * only those two. The levels run from a 2x2 grid up to 12x12.
     */
    public static int[][] levelTable = {
            // col, row
            {2, 2, 0}, {2, 2, 1}, {2, 2, 2}, {2, 2, 3},
            {3, 3, 0}, {3, 3, 1}, {3, 3, 2}, {3, 3, 3},
            {4, 4, 1}, {4, 4, 2}, {4, 4, 3}, {4, 4, 4},
            {5, 5, 1}, {5, 5, 2}, {5, 5, 4}, {5, 5, 6}, {5, 5, 8},
            {5, 5, 10}, {5, 5, 12}, {5, 5, 14},
            {6, 6, 2}, {6, 6, 5}, {6, 6, 8}, {6, 6, 11}, {6, 6, 13},
            {6, 6, 15}, {6, 6, 17}, {6, 6, 19}, {6, 6, 20},
            {7, 7, 4}, {7, 7, 6}, {7, 7, 8}, {7, 7, 10}, {7, 7, 12},
            {7, 7, 14}, {7, 7, 16}, {7, 7, 18}, {7, 7, 20}, {7, 7, 22},
            {7, 7, 24},
            {8, 8, 2}, {8, 8, 6}, {8, 8, 10}, {8, 8, 14}, {8, 8, 18},
            {8, 8, 22}, {8, 8, 26}, {8, 8, 30}, {8, 8, 34}, {8, 8, 38},
            {9, 9, 5},
            {9, 9, 10}, {9, 9, 15}, {9, 9, 20}, {9, 9, 25}, {9, 9, 30},
            {9, 9, 35}, {9, 9, 40}, {9, 9, 45}, {9, 9, 50},
            {10, 10, 6}, {10, 10, 12}, {10, 10, 18}, {10, 10, 24},
            {10, 10, 30}, {10, 10, 36}, {10, 10, 42}, {10, 10, 48},
            {10, 10, 54}, {10, 10, 60},
            {11, 11, 7}, {11, 11, 14}, {11, 11, 21}, {11, 11, 28},
            {11, 11, 35}, {11, 11, 42}, {11, 11, 49}, {11, 11, 56},
            {11, 11, 63}, {11, 11, 70},
            {12, 12, 8}, {12, 12, 16}, {12, 12, 24}, {12, 12, 32},
            {12, 12, 40}, {12, 12, 48}, {12, 12, 56}, {12, 12, 64},
            {12, 12, 72}, {12, 12, 80},
    };

    /**
     * levelIndex and maxLevel are static, so they outlive one instance of the activity within the
     * process; onCreate starts from whatever levelIndex holds.
     */
    public static int cols, rows, levelIndex, maxLevel, currentImage, extraHeight;

    /** The last level is played again, with the next picture, once it is solved. */
    private void advanceLevel() {
        if (levelIndex < levelTable.length - 1)
            levelIndex++;
        // Only a level beyond maxLevel raises it and sets levels.refreshPending; replaying an
        // earlier level leaves both unchanged.
        if (levelIndex > maxLevel) {
            maxLevel = levelIndex;
            levels.refreshPending = true;
        }
        cols = levelTable[levelIndex][0];
        rows = levelTable[levelIndex][1];
        // Must come before initBoard, which derives currentImage from imageIndex.
        imageIndex++;
        // Rebuilds the piece arrays for the new cols times rows and shuffles them again.
        rotateView.initBoard();
        rotateView.invalidate();
        UnityAdsHelper.showAd(this);
    }

    private void showLayout() {
        setContentView(LayoutIds.rotateMain);
        // RotateView.initBoard subtracts extraHeight when it centres the board, so zero here means
        // only the hint button height is subtracted.
        extraHeight = 0;
    }

    private void clearHintBackground() {
        if (hintButton != null) {
            hintButton.setBackgroundResource(0);
        }
    }

    private void setupViews() {
        showLayout();
        rotateView = findViewById(ViewIds.rotateView);
        ViewGroup.LayoutParams p;
        hintButton = findViewById(ViewIds.hintButton);
        p = hintButton.getLayoutParams();
        // Must be loaded before initBoard, which reads widthPixels and heightPixels from metrics.
        metrics = ScreenMetrics.loadMetrics(getWindowManager());
        int width = metrics.widthPixels;
        // Makes the button a square one eighth of the screen width, e.g. 135 px on a 1080 px
        // screen; its height also moves the board's top edge in initBoard.
        p.width = width / 8;
        p.height = width / 8;

        hintButton.setOnClickListener(v -> {
            showHintDialog();
            if (rotateView != null) {
                rotateView.invalidate();
            }
        });
    }

    public void showHintDialog() {
        try {
            if (dialogImage != null) {
                // The hint is currentImage, the picture with no tile turned.
                dialogImage.setImageResource(currentImage);
                if (dialog != null) {
                    dialog.show();
                }
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void finishGame() {
        clearHintBackground();

        this.setResult(RESULT_OK);

        hintButton = null;
        dialog = null;
        dialogImage = null;

        // Stopping the ticker keeps onTick from calling advanceLevel once the activity has
        // finished.
        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }
        super.finish();
    }

    public void setRotateView(RotateView view) {
        rotateViewRef.set(view);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            random = new Random();
            config = getResources().getConfiguration();

            System.gc();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Level n starts on picture n modulo the picture count, since imageIndex is set to
            // levelIndex.
            cols = levelTable[levelIndex][0];
            rows = levelTable[levelIndex][1];
            imageIndex = levelIndex;
            currentImage = GameData.pictures.get(imageIndex %
                    GameData.pictures.size());

            // The ticker polls soundPending through onTick at an interval of 500.
            ticker = new RepeatingTask(500, this::onTick);
            ticker.setInterval(500);
            ticker.start();

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(GameData.hintDialogLayout);
            dialogImage = dialog.findViewById(GameData.hintImageId);
            // Tapping the picture closes the dialog.
            dialogImage.setOnClickListener(v -> {
                dialog.dismiss();
                dialogImage.destroyDrawingCache();
            });

            // setupViews loads metrics and the hint button that initBoard needs, so it must run
            // first.
            try {
                setupViews();
                // initBoard does nothing unless hintButtonRef holds the hint button, so setHintButton
                // must run before it.
                setRotateView(rotateView);
                setHintButton(hintButton);
                rotateView.initBoard();
            }
            catch (OutOfMemoryError e) {
                try {
                    System.gc();

                    setupViews();
                    setRotateView(rotateView);
                    setHintButton(hintButton);
                    rotateView.initBoard();
                }
                catch (OutOfMemoryError ignored) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
            catch (Exception e){
                setResult(RESULT_OK);
                finish();
            }
        }
        catch (NullPointerException ignored) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Stores the highest level reached under the key RotateLastOpenLevel.
            GameData.editor.putInt("RotateLastOpenLevel", maxLevel);
            GameData.editor.commit();
            if (rotateView != null) {
                // Frees the tile bitmaps; the view field is then set to null.
                rotateView.recycle();
            }
            if (player != null) {
                player.release();
            }
            rotateView = null;
            System.gc();
        }
        catch (NullPointerException ignored) {}
    }

    @Override
    public void onInitializationComplete() {
        UnityAdsHelper.loadAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The ad is shown before finishGame, and returning true consumes the back key.
            UnityAdsHelper.showAd(this);
            finishGame();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The two branches differ only in playing a sound. Each clears soundPending before
     * advanceLevel, so one solve gives one level step.
     */
    private void onTick() {
        try {
            if (GameData.effectOn == true) {
                if (soundPending) {
                    soundPending = false;
                    if (player != null) {
                        player.release();
                    }
                    // The previous player is released first. soundIndex then cycles: with 3 sounds
                    // it goes 0, 1, 2, 0.
                    player = MediaPlayer.create(this, GameData.sounds[soundIndex]);

                    soundIndex++;
                    if (soundIndex == GameData.sounds.length) {
                        soundIndex = 0;
                    }

                    // MediaPlayer.create returns null when it fails, so start is only called on a
                    // player that was made.
                    if (player != null) {
                        player.start();
                    }
                    advanceLevel();
                }
            }
            else {
                if (soundPending) {
                    soundPending = false;
                    advanceLevel();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ticker != null) {
            // With the ticker stopped, a solved board does not advance while the activity is
            // paused; onResume starts it again.
            ticker.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hintButton != null) {
            // Restores the background that clearHintBackground removes in finishGame.
            hintButton.setBackgroundResource(GameData.hintButtonBackground);
        }
        if (ticker != null) {
            ticker.start();
        }
    }

    /**
     * Must be called on the thread that later calls initBoard, because hintButtonRef is a
     * ThreadLocal.
     */
    public void setHintButton(View view) {
        hintButtonRef.set(view);
    }
}
