/*
 * Runs the Sokoban screen, with the current level, the highest unlocked level, the move count and
 * the game state all held in static fields so they outlive a single activity instance. onCreate
 * locks the screen to portrait fullscreen, restores or creates the GameState at currentLevel,
 * derives the board cell size from the screen, and wires the undo and reset buttons to the board
 * view. nextLevel advances or wraps the level, and raises lastOpenLevel when a new level is
 * reached. onSaveInstanceState serializes the state under "GAME" for the next onCreate, and
 * onDestroy persists lastOpenLevel.
 */
package com.bradezo.gamespack.sokoban;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.bradezo.gamespack.levels;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import game.GameState;
import game.LevelList;

import support.UnityAdsHelper;
import support.ScreenMetrics;

import java.util.Random;

import common.ViewIds;
import common.LayoutIds;
import common.GameData;

/**
 * The {@code SokobanMain} will load/save game progress,
 * Create/Manipulate views of the board and buttons to interact with the board.
 */
public class SokobanMain extends Activity implements IUnityAdsInitializationListener {
    /**
     * The view is stored per thread, so only code on the thread that called setBoardView can read
     * it back.
     */
    public static final ThreadLocal boardViewRef = new ThreadLocal();
    /**
     * Read by the static nextLevel to show an ad; get() returns null on any thread other than the
     * one that ran onCreate.
     */
    private static final ThreadLocal activity = new ThreadLocal();
    static Random random;
    static Activity mainActivity;
    public static int moves;
    public static GameState gameState;
    public static int cellSize;
    /**
     * Highest level reached so far; it only grows in nextLevel and is written to storage in
     * onDestroy.
     */
    public static int lastOpenLevel;
    public static int currentLevel;
    SokobanView boardView;
    public Button undoButton;
    public Button resetButton;
    Configuration configuration;

    /**
     * With 10 levels, currentLevel 3 moves to 4, and lastOpenLevel becomes 4 if it was lower.
     * Level 9 wraps to 0 and leaves lastOpenLevel unchanged.
     */
    public static void nextLevel() {
        UnityAdsHelper.showAd((Activity) activity.get());
        int totalLevels = LevelList.entries.size();
        if (currentLevel + 1 < totalLevels) {
            currentLevel++;

            if (currentLevel > lastOpenLevel) {
                lastOpenLevel = currentLevel;
                // Flags the level list so it can show the newly unlocked level.
                levels.refreshPending = true;
            }
            if (gameState != null) {
                gameState.loadLevel(currentLevel);
            }
        } else {
            currentLevel = 0;
            gameState.loadLevel(currentLevel);
        }
    }

    private void setupLayout() {
        setContentView(LayoutIds.sokobanMain);
        moves = 0;
    }

    public void exitGame() {
        // Clearing the static state makes the next onCreate build a fresh GameState when no bundle
        // is restored.
        gameState = null;
        undoButton = null;
        resetButton = null;

        setResult(RESULT_OK);
        super.finish();
    }

    public void setActivity(Activity act) {
        activity.set(act);
    }

    public void setBoardView(SokobanView view) {
        boardViewRef.set(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        random = new Random();
        setActivity(this);
        configuration = getResources().getConfiguration();
        System.gc();

        // A bundled state takes priority. Failing that, a static gameState left by an earlier
        // instance is reused. Either way it is reloaded at currentLevel.
        if (savedInstanceState != null) {
            gameState = (GameState) savedInstanceState.getSerializable("GAME");
        }
        if (gameState == null) {
            gameState = new GameState(currentLevel);
        } else {
            gameState.loadLevel(currentLevel);
        }

        setupLayout();
        Display display = getWindowManager().getDefaultDisplay();
        // The shorter side is used so the result does not depend on orientation.
        int width = Math.min(display.getWidth(), display.getHeight());
        cellSize = width / 11;
        // Forces an even size: a 720 px side gives 65, which drops to 64, while 1080 gives 98 and
        // is kept.
        if (cellSize % 2 != 0) cellSize = cellSize - 1;

        //Set the views
        boardView = findViewById(ViewIds.sokobanView);
        undoButton = (Button) findViewById(ViewIds.undoButton);
        resetButton = (Button) findViewById(ViewIds.resetButton);
        undoButton.setOnClickListener(view -> {
            try {
                gameState.undo();
                boardView.invalidate();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });
        resetButton.setOnClickListener(view -> {
            if (boardView != null) boardView.reset();
        });
        setBoardView(boardView);

        android.view.ViewGroup.LayoutParams undoLayout = undoButton.getLayoutParams();
        DisplayMetrics measureScreen = ScreenMetrics.loadMetrics(getWindowManager());
        // Square buttons an eighth of the screen width, 135 px on a 1080 px screen.
        undoLayout.width = measureScreen.widthPixels / 8;
        undoLayout.height = measureScreen.widthPixels / 8;

        android.view.ViewGroup.LayoutParams resetLayout = resetButton.getLayoutParams();
        resetLayout.width = measureScreen.widthPixels / 8;
        resetLayout.height = measureScreen.widthPixels / 8;

        mainActivity = this;
    }


    @Override
    public void onDestroy() {
        UnityAdsHelper.showAd(this);
        boardView = null;
        super.onDestroy();
        // The save runs after super.onDestroy. A NullPointerException, such as when
        // GameData.editor is unset, skips the save silently.
        try {
            GameData.editor.putInt("SokobanLastOpenLevel", lastOpenLevel);
            GameData.editor.commit();
            System.gc();
        } catch (NullPointerException ignored) {
        }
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
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exitGame();
            // Returning true consumes the back press, so finishing goes only through exitGame with
            // RESULT_OK.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("GAME", gameState);
    }


}
