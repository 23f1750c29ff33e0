/*
 * Runs a colour-counting game level by level: each level fills the board with balls, and the
 * player taps the button of the colour with the most balls. onCreate sizes the ball bitmaps and
 * one square button per ball drawable from the screen width, then starts a one-second timer that
 * acts on the rightShown and wrongShown flags the buttons set. startLevel and nextLevel read the
 * ball count and colours from levelTable, clear the tallies and flags, and ask BallColorView to
 * restart its drawing thread, which spawns the balls and fills colorTallies and topColors. Shared
 * game state lives in static fields that BallColorThread reads directly.
 */
package com.bradezo.gamespack.ball_color;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public class BallColorMain extends Activity implements IUnityAdsInitializationListener {
    /**
     * While true, BallColorThread.drawFrame removes balls instead of drawing them; startLevel sets
     * it and BallColorThread.spawnBalls clears it.
     */
    static boolean levelPaused;
    RepeatingTask timer;
    static Random random;
    public static Bitmap[] ballBitmaps;
    public static Paint ballPaint;
    public static int ballSize;
    public static int ballCount;
    public static int gridSize;
    public static int colorCount;
    /**
     * Balls of each colour in the current level, indexed like GameData.ballDrawables; startLevel
     * zeroes them and BallColorThread.spawnBalls adds one per ball.
     */
    public static int[] colorTallies;
    /**
     * True for each colour whose tally equals the highest tally; the colour buttons read it by
     * their id.
     */
    public static boolean[] topColors;
    public Button[] buttons;
    public static int cellSize;
    public static int viewState;
    public static int textSize;
    public static Paint textPaint;
    /**
     * The buttons set these flags, BallColorThread.drawFrame shows a centred overlay for each, and
     * the timer in onCreate acts on them; startLevel clears both.
     */
    public static boolean wrongShown;
    public static boolean rightShown;
    public static int levelIndex;
    public static int highestLevel;
    /**
     * Each row holds the ball count, the grid size and the number of colours, in that order; rows
     * are indexed by levelIndex, which nextLevel keeps on the last row.
     */
    public static int[][] levelTable =
            {{10, 4, 4}, {15, 4, 4}, {20, 4, 4}, {25, 4, 4}, {30, 4, 4}, {35, 4, 4}, {40, 4, 4}, {45, 4, 4}, {50, 4, 4}, {55, 4, 4},
            {10, 5, 5}, {15, 5, 5}, {20, 5, 5}, {25, 5, 5}, {30, 5, 5}, {35, 5, 5}, {40, 5, 5}, {45, 5, 5}, {50, 5, 5}, {55, 5, 5},
            {10, 6, 6}, {15, 6, 6}, {20, 6, 6}, {25, 6, 6}, {30, 6, 6}, {35, 6, 6}, {40, 6, 6}, {45, 6, 6}, {50, 6, 6}, {55, 6, 6},
            {10, 7, 7}, {15, 7, 7}, {20, 7, 7}, {25, 7, 7}, {30, 7, 7}, {35, 7, 7}, {40, 7, 7}, {45, 7, 7}, {50, 7, 7}, {55, 7, 7},
            {10, 8, 8}, {15, 8, 8}, {20, 8, 8}, {25, 8, 8}, {30, 8, 8}, {35, 8, 8}, {40, 8, 8}, {45, 8, 8}, {50, 8, 8}, {55, 8, 8},
            {10, 9, 9}, {15, 9, 9}, {20, 9, 9}, {25, 9, 9}, {30, 9, 9}, {35, 9, 9}, {40, 9, 9}, {45, 9, 9}, {50, 9, 9}, {55, 9, 9},
            {10, 10, 10},  {15, 10, 10}, {20, 10, 10}, {25, 10, 10}, {30, 10, 10}, {35, 10, 10}, {40, 10, 10}, {45, 10, 10}, {50, 10, 10}, {55, 10, 10},
            {10, 11, 11},  {15, 11, 11}, {20, 11, 11}, {25, 11, 11}, {30, 11, 11}, {35, 11, 11}, {40, 11, 11}, {45, 11, 11}, {50, 11, 11}, {55, 11, 11},
            {10, 12, 11},  {15, 12, 11}, {20, 12, 11}, {25, 12, 11}, {30, 12, 11}, {35, 12, 11}, {40, 12, 11}, {45, 12, 11}, {50, 12, 11}, {55, 12, 11},
            {10, 13, 11},  {15, 13, 11}, {20, 13, 11}, {25, 13, 11}, {30, 13, 11}, {35, 13, 11}, {40, 13, 11}, {45, 13, 11}, {50, 13, 11}, {55, 13, 11},
            {10, 14, 11},  {15, 14, 11}, {20, 14, 11}, {25, 14, 11}, {30, 14, 11}, {35, 14, 11}, {40, 14, 11}, {45, 14, 11}, {50, 14, 11}, {55, 14, 11},
            {10, 15, 11},  {15, 15, 11}, {20, 15, 11}, {25, 15, 11}, {30, 15, 11}, {35, 15, 11}, {40, 15, 11}, {45, 15, 11}, {50, 15, 11}, {55, 15, 11},
    };

    /**
     * Column indices into each levelTable row, used here and in BallColorThread.spawnBalls.
     */
    volatile static int countColumn = 0;
    volatile static int sizeColumn = 1;
    volatile static int colorColumn = 2;

    private void initContent() {
        setContentView(LayoutIds.ballColor);
        viewState = 0;
    }

    /**
     * Loads the row for levelIndex, empties the board for a one-second pause, then has the drawing
     * thread spawn and tally the new balls.
     */
    public void startLevel() {
        try {
            ballCount = levelTable[levelIndex][countColumn];
            colorCount =levelTable[levelIndex][colorColumn];
            for (int i = 0; i < GameData.ballDrawables.size(); i++) colorTallies[i] = 0;
        } catch (NullPointerException npe) {
            // colorTallies is still null if onCreate failed before creating it; the activity then
            // closes.
            npe.printStackTrace();
            finish();
        }
        // Setting levelPaused makes the draw thread drop the old balls during the pause below.
        levelPaused = true;
        rightShown = false;
        wrongShown = false;
        try {
            // This sleeps the calling thread for one second; the draw thread keeps running.
            Thread.sleep(1000L);
            // Spawns and tallies the new level's balls; nothing happens while no drawing thread
            // exists.
            BallColorView.reset();
        } catch (IllegalThreadStateException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void nextLevel() {
        // The last level is played again once it is cleared.
        if (levelIndex < levelTable.length - 1) levelIndex++;
        // highestLevel only rises; a new maximum sets levels.refreshPending.
        if (levelIndex > highestLevel) { //find new level
            highestLevel = levelIndex;
            levels.refreshPending = true;
        }
        startLevel();
    }

    @Override
    public void onBackPressed() {
        // Stops and disposes the drawing thread before the activity leaves; stopAfterDelay blocks
        // this thread for a second first.
        BallColorView.stopAfterDelay();
        BallColorView.release();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            //noinspection SourceLockedOrientationActivity
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove Title
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            random = new Random();
            initContent();
            levelPaused = false;

            ballBitmaps = new Bitmap[GameData.ballDrawables.size()];
            // Integer division steps the size: a width of 1080 gives 1080 / 480 = 2, so 256; a
            // width of 720 gives 128; 480 or less gives 64.
            if (ScreenMetrics.getMetrics().widthPixels > 480) ballSize = ScreenMetrics.getMetrics().widthPixels / 480 * 128;
            else ballSize = 64;

            for (int i = 0; i < GameData.ballDrawables.size(); i++) {
                // Bitmaps are a quarter of ballSize, so 64, 32 or 16 pixels in those cases.
                ballBitmaps[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), GameData.ballDrawables.get(i)), ballSize / 4, ballSize / 4, true);
            }

            ballPaint = new Paint();
            DisplayMetrics dm = ScreenMetrics.loadMetrics(getWindowManager());
            // 25 scaled by screen density and truncated, e.g. 50 at density 2.
            textSize = (int) (25 * dm.density);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
            textPaint.setColor(Color.RED);
            ballCount = levelTable[levelIndex][countColumn];
            colorCount = levelTable[levelIndex][colorColumn];
            // Wider screens double the table's grid size, so a grid size of 4 becomes 8.
            if (ScreenMetrics.getMetrics().widthPixels > 480) gridSize = levelTable[levelIndex][sizeColumn] * 2;
            else gridSize = levelTable[levelIndex][sizeColumn];
            buttons = new Button[GameData.ballDrawables.size()];
            LinearLayout[] layouts = new LinearLayout[GameData.ballDrawables.size()];

            RelativeLayout buttonRow = findViewById(ViewIds.colorButtons);

            // One square button per drawable across the full width, e.g. 90 pixels for 12
            // drawables on a 1080-pixel screen; cellSize keeps this height for
            // BallColorThread.setSize.
            int buttonSize = ScreenMetrics.getMetrics().widthPixels / GameData.ballDrawables.size();
            ViewGroup.LayoutParams params = buttonRow.getLayoutParams();
            params.height = buttonSize;
            buttonRow.setLayoutParams(params);
            RelativeLayout buttonFrame = findViewById(ViewIds.colorButtonsFrame);
            params = buttonFrame.getLayoutParams();
            params.height = buttonSize;
            cellSize = buttonSize;
            colorTallies = new int[GameData.ballDrawables.size()];
            topColors = new boolean[GameData.ballDrawables.size()];
            for (int i = 0; i < GameData.ballDrawables.size(); i++) {
                layouts[i] = new LinearLayout(this);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                // layouts[i - 1] got its id on the previous pass, so this rule resolves to id 99 +
                // i.
                if (i > 0) params2.addRule(RelativeLayout.RIGHT_OF, layouts[i - 1].getId());
                layouts[i].setLayoutParams(params2);
                layouts[i].setId(i + 100); // just number something to avoid id 0
                buttons[i] = new Button(this);
                // The button id is its colour index, which the click handler uses to read
                // topColors.
                buttons[i].setId(i);
                buttons[i].setBackgroundResource(GameData.ballDrawables.get(i));
                buttons[i].setOnClickListener(v -> {
                    // Choosing any colour that ties for the most balls sets rightShown, which the
                    // timer turns into the next level; any other colour sets wrongShown and the
                    // same level starts again.
                    if (topColors[v.getId()]) rightShown = true;
                    else wrongShown = true;
                });
                layouts[i].addView(buttons[i]);
                buttonRow.addView(layouts[i]);
            }

            // Every second a right answer moves on and a wrong one replays the level; both paths
            // run startLevel, which clears both flags, so one tick never acts twice.
            timer = new RepeatingTask(1000, () -> {
                if (rightShown) nextLevel();
                if (wrongShown) startLevel();

            });
            timer.setInterval(1000);
            timer.start();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // The drawing loop is stopped before the paints are cleared and the balls disposed.
            BallColorView.stopAfterDelay();
            BallColorMain.textPaint = null;
            BallColorMain.ballPaint = null;
            if (timer != null) {
                timer.stop();
                timer = null;
            }
            BallColorView.release();

            // Saves the furthest level reached under CountLastOpenLevel.
            GameData.editor.putInt("CountLastOpenLevel",highestLevel);
            GameData.editor.commit();
            System.gc();
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
    }

    @Override
    public void onInitializationComplete() {
        // Loads an ad once Unity Ads has initialized.
        UnityAdsHelper.loadAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back shows an ad, then the key goes on to default handling.
            UnityAdsHelper.showAd(BallColorMain.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Stopping the timer while paused keeps the flags from being acted on; onResume starts it
        // again. The null check covers an onCreate that failed before creating the timer.
        if (timer != null) {
            timer.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timer != null) {
            timer.start();
        }
    }
}
