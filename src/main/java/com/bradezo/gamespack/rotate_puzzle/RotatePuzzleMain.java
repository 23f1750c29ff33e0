package com.bradezo.gamespack.rotate_puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bradezo.gamespack.levels;

import support.RepeatingTask;
import support.ScreenMetrics;
import support.UnityAdsHelper;

import common.GameData;
import common.LayoutIds;
import common.ViewIds;

/**
 * The rotating jigsaw: the pieces of a square picture are both moved around and turned. A drag
 * onto another piece swaps the two, a tap turns a piece by 90 degrees.
 */
public class RotatePuzzleMain extends Activity {

    RotatePuzzleView puzzleView;
    View hintButton;
    /**
     * Static, so it outlives this activity until finishGame clears it.
     */
    private static Dialog dialog;
    ImageView dialogImage;
    RepeatingTask ticker;
    MediaPlayer player;
    static DisplayMetrics metrics;
    /**
     * Set by the board when solved. onTick clears it and moves to the next level.
     */
    public static boolean soundPending = false;
    public static int imageIndex = 0;
    public static int soundIndex = 0;

    /**
     * {columns, rows} of each level. The boards are square: a RotatableBitmap keeps the width and
     * height it was built with, so a piece must keep its size when it is turned.
     */
    public static int[][] levelData = {
            {2, 2}, {2, 2}, {2, 2},
            {3, 3}, {3, 3}, {3, 3}, {3, 3},
            {4, 4}, {4, 4}, {4, 4}, {4, 4},
            {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5},
            {6, 6}, {6, 6}, {6, 6}, {6, 6}, {6, 6},
            {7, 7}, {7, 7}, {7, 7}, {7, 7}, {7, 7},
            {8, 8}, {8, 8}, {8, 8}, {8, 8}, {8, 8},
            {9, 9}, {9, 9}, {9, 9}, {9, 9}, {9, 9},
            {10, 10}, {10, 10}, {10, 10}, {10, 10}, {10, 10},
    };

    /** unlockedLevel is the highest playable level; selectedLevel is the one being played. */
    public static int unlockedLevel, selectedLevel;
    /**
     * currentImage is a drawable resource shown in the hint dialog.
     */
    public static int cols, rows, currentImage;

    /** The last level is played again, with the next picture, once it is solved. */
    private void advanceLevel() {
        if (selectedLevel < levelData.length - 1)
            selectedLevel++;
        // Replaying an unlocked level does not raise unlockedLevel.
        if (selectedLevel > unlockedLevel) {
            unlockedLevel = selectedLevel;
            levels.refreshPending = true;
        }
        cols = levelData[selectedLevel][0];
        rows = levelData[selectedLevel][1];
        // The next picture is picked in initBoard by imageIndex modulo the picture count.
        imageIndex++;
        puzzleView.initBoard();
        puzzleView.invalidate();
        UnityAdsHelper.showAd(this);
    }

    private void setupViews() {
        setContentView(LayoutIds.rotatePuzzle);
        puzzleView = findViewById(ViewIds.rotatePuzzleView);
        hintButton = findViewById(ViewIds.hintButton);
        // Changed before the first layout pass, which will use these sizes.
        ViewGroup.LayoutParams p = hintButton.getLayoutParams();
        metrics = ScreenMetrics.loadMetrics(getWindowManager());
        // A square one eighth of the screen width; the board view subtracts its height.
        p.width = metrics.widthPixels / 8;
        p.height = metrics.widthPixels / 8;
        hintButton.setOnClickListener(v -> {
            showHintDialog();
            if (puzzleView != null) {
                puzzleView.invalidate();
            }
        });
    }

    public void showHintDialog() {
        // After finishGame both are null, so the hint does nothing.
        if (dialogImage != null && dialog != null) {
            dialogImage.setImageResource(currentImage);
            dialog.show();
        }
    }

    public void finishGame() {
        if (hintButton != null) {
            // Resource 0 removes the background; onResume sets it again.
            hintButton.setBackgroundResource(0);
        }
        setResult(RESULT_OK);
        hintButton = null;
        dialog = null;
        dialogImage = null;
        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }
        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // selectedLevel must be a valid levelData index before this activity starts.
        cols = levelData[selectedLevel][0];
        rows = levelData[selectedLevel][1];
        // A level always begins with the same picture.
        imageIndex = selectedLevel;

        // Every 500 ms the ticker checks soundPending, which the board sets once it is solved.
        ticker = new RepeatingTask(500, this::onTick);
        ticker.start();

        // The dialog exists before the hint button gets its click listener.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(GameData.hintDialogLayout);
        dialogImage = dialog.findViewById(GameData.hintImageId);
        // A tap on the picture closes the hint.
        dialogImage.setOnClickListener(v -> dialog.dismiss());

        // initBoard reads the hint button's height, so the views come first.
        setupViews();
        puzzleView.initBoard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the highest level reached so a later start can resume there.
        GameData.editor.putInt("RotateJigsawLastOpenLevel", unlockedLevel);
        GameData.editor.commit();
        if (puzzleView != null) {
            // Freed only when the board was built; finishGame leaves puzzleView set.
            puzzleView.recycle();
        }
        if (player != null) {
            player.release();
        }
        puzzleView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UnityAdsHelper.showAd(this);
            finishGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onTick() {
        try {
            // Cleared first, so each solve advances exactly one level.
            if (soundPending) {
                soundPending = false;
                // With effects off the sound is skipped, but the level still advances.
                if (GameData.effectOn) {
                    // GameData.sounds cycles in order and wraps to 0 after the last entry.
                    if (player != null) {
                        // The previous sound's player is released before a new one is made.
                        player.release();
                    }
                    player = MediaPlayer.create(this, GameData.sounds[soundIndex]);
                    // With 3 sounds the order is 0, 1, 2, 0, ...
                    soundIndex = (soundIndex + 1) % GameData.sounds.length;
                    // MediaPlayer.create returns null when the sound cannot be prepared.
                    if (player != null) {
                        player.start();
                    }
                }
                advanceLevel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ticker != null) {
            ticker.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hintButton != null) {
            // The background is set on every resume, restoring it after finishGame cleared it.
            hintButton.setBackgroundResource(GameData.hintButtonBackground);
        }
        if (ticker != null) {
            ticker.start();
        }
    }
}
