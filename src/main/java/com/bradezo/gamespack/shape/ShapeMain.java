/*
 * Runs an Android grid game in which each level's rows and columns come from a fixed table and the
 * background cycles through GameData.backgrounds. A repeating task checks static request flags
 * every 500 ms, which are shared with the rest of the game. A win request plays the next sound in
 * turn and calls nextLevel, which picks the new grid size and background index. loadLevel then
 * resets and redraws the board and shows an ad. The loop stops on pause and restarts on resume,
 * and the highest level reached is saved to preferences when the activity is destroyed.
 */
package com.bradezo.gamespack.shape;

import android.app.Activity;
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

import com.bradezo.gamespack.levels;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import support.RepeatingTask;
import support.ScreenMetrics;
import support.UnityAdsHelper;

import java.util.List;
import java.util.Random;

import common.GameData;
import common.LayoutIds;
import common.SoundIds;
import common.ViewIds;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ShapeMain extends Activity implements IUnityAdsInitializationListener {

    public static int screenHeight;
    /**
     * Index into gridSizes for the level being played; as a static field it keeps its value
     * between launches of the activity in the same process.
     */
    public static int levelIndex;
    /**
     * Saved under "ShapeLastOpenLevel" in onDestroy.
     */
    public static int highestLevel;
    static DisplayMetrics displayMetrics;
    static Random random;
    public static int topInset;
    public static int gridCols;
    public static int gridRows;
    public static int currentBackground;
    /**
     * Index into GameData.backgrounds for the current level; nextLevel wraps it to 0 at the end of
     * the list.
     */
    public static int listIndex;

    /**
     * Each thread sees only the value it set itself, so setShapeView in onCreate stores the view
     * only for the thread that runs onCreate.
     */
    public static final ThreadLocal<ShapeView> shapeViewLocal = new ThreadLocal<>();
    public static final ThreadLocal<View> colorButtonLocal = new ThreadLocal<>();

    public static float fillThreshold = 0.3f;
    public static int soundIndex = 0;
    /**
     * Checked and cleared by the game loop; when true the current level counts as won and the game
     * advances.
     */
    public static boolean soundRequested = false;
    public static boolean canMove = true;
    /**
     * Checked and cleared by the game loop; with effects on it plays the snap sound.
     */
    public static boolean musicRequested = false;
    /**
     * ARGB color; it is the picker's starting color and is replaced when the picker's OK is
     * pressed.
     */
    public static int pickedColor = 0xff00243d;

    /**
     * One entry per level, with 100 entries in all, so the last index is 99. Each size lasts five
     * levels, e.g. index 5 gives a 3 by 3 grid, and from index 85 to the end every level is 12 by
     * 12.
     */
    public static int[][] gridSizes = { // { row, col }
            { 2, 2 }, { 2, 2 }, { 2, 2 }, { 2, 2 }, { 2, 2 }, { 3, 3 },
            { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 4, 4 }, { 4, 4 },
            { 4, 4 }, { 4, 4 }, { 4, 4 }, { 5, 5 }, { 5, 5 }, { 5, 5 },
            { 5, 5 }, { 5, 5 }, { 5, 6 }, { 5, 6 }, { 5, 6 }, { 5, 6 },
            { 5, 6 }, { 6, 6 }, { 6, 6 }, { 6, 6 }, { 6, 6 }, { 6, 6 },
            { 6, 7 }, { 6, 7 }, { 6, 7 }, { 6, 7 }, { 6, 7 }, { 7, 7 },
            { 7, 7 }, { 7, 7 }, { 7, 7 }, { 7, 7 }, { 7, 8 }, { 7, 8 },
            { 7, 8 }, { 7, 8 }, { 7, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 },
            { 8, 8 }, { 8, 8 }, { 8, 9 }, { 8, 9 }, { 8, 9 }, { 8, 9 },
            { 8, 9 }, { 9, 9 }, { 9, 9 }, { 9, 9 }, { 9, 9 }, { 9, 9 },
            { 9, 10 }, { 9, 10 }, { 9, 10 }, { 9, 10 }, { 9, 10 }, { 10, 10 },
            { 10, 10 }, { 10, 10 }, { 10, 10 }, { 10, 10 }, { 10, 11 }, { 10, 11 }, { 10, 11 },
            { 10, 11 }, { 10, 11 }, { 11, 11 }, { 11, 11 }, { 11, 11 }, { 11, 11 }, { 11, 11 },
            { 11, 12 }, { 11, 12 }, { 11, 12 }, { 11, 12 }, { 11, 12 }, { 12, 12 }, { 12, 12 },
            { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 },
            { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 } };
    public View colorButton;

    ShapeView shapeView;

    RepeatingTask gameLoop;
    MediaPlayer mediaPlayer;
    Configuration configuration;

    private void nextLevel() {
        // The last level is played again once it is cleared. highestLevel only ever grows, and
        // levels.refreshPending is set only when a level is reached for the first time.
        if (levelIndex < gridSizes.length - 1)
            ++levelIndex;
        if (levelIndex > highestLevel) {
            highestLevel = levelIndex;
            levels.refreshPending = true;
        }

        // gridRows and gridCols are set before loadLevel so that resetBoard sees the new size.
        int[] sizes = gridSizes[levelIndex];
        gridRows = sizes[0];
        gridCols = sizes[1];

        // Example with 4 backgrounds: listIndex 2 becomes 3, then 3 becomes 0. If onCreate set
        // listIndex to a larger level number, such as 10, this test fails and it restarts at 0.
        if (listIndex + 1 < GameData.backgrounds.size())
            ++listIndex;
        else
            listIndex = 0;

        loadLevel();
    }

    private void initLayout() {
        setContentView(LayoutIds.shapeLayout);
        topInset = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void clearButtonBackground() {
        if (colorButton != null)
            colorButton.setBackgroundResource(0);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initViews() {
        initLayout();
        shapeView = (ShapeView) findViewById(ViewIds.shapeView);
        // The loop plays the snap sound with the context the view holds.
        shapeView.setContext(this);

        colorButton = findViewById(ViewIds.colorButtonId);
        ViewGroup.LayoutParams layoutParams = colorButton.getLayoutParams();
        // Makes the button square at one eighth of the screen width, e.g. 135 px on a 1080 px wide
        // screen; the params object is changed in place.
        layoutParams.width = displayMetrics.widthPixels / 8;
        layoutParams.height = displayMetrics.widthPixels / 8;

        colorButton.setOnClickListener(v -> openColorPicker());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window features are requested here, before initViews calls setContentView.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            random = new Random();

            configuration = getResources().getConfiguration();

            System.gc();

            displayMetrics = ScreenMetrics.loadMetrics(getWindowManager());
            screenHeight = displayMetrics.heightPixels;

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Starts at whatever levelIndex already holds. The background uses a modulo because
            // levelIndex can exceed the list size, e.g. level 10 with 4 backgrounds uses
            // background 2.
            int[] sizes = gridSizes[levelIndex];
            gridRows = sizes[0];
            gridCols = sizes[1];
            listIndex = levelIndex;
            currentBackground = GameData.backgrounds.get(levelIndex % GameData.backgrounds.size());

            // Creates the timer thread.
            ShapeMain activity = this;
            // A win or snap request is acted on at the next tick, so up to 500 ms after it is set.
            // canMove is set false on a win until loadLevel sets it back to true.
            gameLoop = new RepeatingTask(500, () -> {
                try {
                    if (GameData.effectOn) {
                        if (soundRequested) {
                            soundRequested = false;
                            canMove = false;

                            // Each win plays the next sound in GameData.sounds, in turn, in place
                            // of the last player.
                            releaseMediaPlayer();
                            // MediaPlayer.create can return null when the player cannot be made,
                            // hence the null checks before start.
                            mediaPlayer = MediaPlayer.create(activity, GameData.sounds[soundIndex]);

                            // Wraps the sound order, e.g. with 3 sounds index 2 goes back to 0.
                            if (++soundIndex == GameData.sounds.length)
                                soundIndex = 0;

                            if (mediaPlayer != null)
                                mediaPlayer.start();

                            activity.nextLevel();
                        }

                        if (musicRequested) {
                            musicRequested = false;

                            // A player still playing, such as the win sound of the same tick, is
                            // not cut off for the snap: it releases itself when it ends. A
                            // finished one is released first.
                            if (mediaPlayer != null && mediaPlayer.isPlaying())
                                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                            else
                                releaseMediaPlayer();
                            mediaPlayer = MediaPlayer.create(ShapeView.contextHolder.get(), SoundIds.snapSound);

                            if (mediaPlayer != null)
                                mediaPlayer.start();
                        }
                    } else {
                        // With effects off nothing plays, but soundIndex still advances and the
                        // level still changes, so the sound order stays the same when effects are
                        // turned back on.
                        if (soundRequested) {
                            soundRequested = false;
                            canMove = false;

                            if (++soundIndex == GameData.sounds.length)
                                soundIndex = 0;

                            activity.nextLevel();
                        }

                        if (musicRequested) {
                            musicRequested = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            gameLoop.setInterval(500);

            gameLoop.start();

            initViews();

            // On an OutOfMemoryError, a garbage collection is requested and setup is tried once
            // more; a second failure finishes the activity.
            try {
                setShapeView(shapeView);
                setColorButton(colorButton);
                shapeView.resetBoard();
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    setShapeView(shapeView);
                    setColorButton(colorButton);
                    shapeView.resetBoard();
                } catch (OutOfMemoryError e1) {
                    this.setResult(RESULT_OK);
                    this.finish();
                }
            }
        } catch (NullPointerException e) {
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    public void setShapeView(ShapeView view) {
        shapeViewLocal.set(view);
    }

    public void setColorButton(View view) {
        colorButtonLocal.set(view);
    }

    public void loadLevel() {
        // Lets the player move again after the game loop blocked moves on the win.
        canMove = true;

        currentBackground = GameData.backgrounds.get(listIndex % GameData.backgrounds.size());

        // Resets and redraws the board for the new level, then shows an ad on every level change.
        shapeView.resetBoard();
        shapeView.invalidate();
        UnityAdsHelper.showAd(this);
    }

    public void openColorPicker() {
        // The dialog opens on the current pickedColor. OK stores the chosen color and invalidates
        // the board view so it redraws; cancel leaves everything unchanged.
        AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, pickedColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        // Color picker cancelled; no action needed
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        pickedColor = color;
                        if (shapeView != null)
                            shapeView.invalidate();
                    }
                });
        ambilWarnaDialog.show();
    }

    /**
     * Runs on the Back key; clears the button background, stops any sound, and drops the button
     * reference before finishing.
     */
    public void exitGame() {
        clearButtonBackground();
        releaseMediaPlayer();
        this.setResult(RESULT_OK);

        colorButton = null;

        super.finish();
    }

    @Override
    public void onStop() {
        // Stops and frees any playing sound once the activity is no longer visible.
        releaseMediaPlayer();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Shows an ad, then saves highestLevel; commit writes the preferences before returning. A
        // NullPointerException during this cleanup is swallowed.
        UnityAdsHelper.showAd(this);
        super.onDestroy();

        try {
            GameData.editor.putInt("ShapeLastOpenLevel", highestLevel);
            GameData.editor.commit();

            if (shapeView != null)
                shapeView.recycleAll();

            shapeView = null;
            System.gc();
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitGame();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loop is stopped so no sound plays and no level changes while paused; onResume starts
        // it again.
        if (gameLoop != null)
            gameLoop.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (colorButton != null)
            colorButton.setBackgroundResource(GameData.defaultBackground);
        if (gameLoop != null)
            gameLoop.start();
    }

    @Override
    public void onInitializationComplete() {
        // Loads an ad once the ad SDK has started, for the showAd calls in loadLevel and
        // onDestroy.
        UnityAdsHelper.loadAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        // Only logs the failure; the game goes on, and the showAd calls are still made.
        Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }
}
