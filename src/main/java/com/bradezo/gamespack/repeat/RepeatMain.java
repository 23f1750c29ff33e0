package com.bradezo.gamespack.repeat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bradezo.gamespack.levels;

import support.BitmapDecoder;
import support.RepeatingTask;
import support.ScreenMetrics;
import support.UnityAdsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import common.DrawableIds;
import common.GameData;
import common.LayoutIds;
import common.ViewIds;

/**
 * Activity for one Repeat level: the game lights a sequence of cells in a grid of pictures, then
 * the player taps them in the same order. Game state lives in static fields that RepeatView reads
 * directly.
 */
public class RepeatMain extends Activity {
    public enum CellState { FACE, CORRECT, INCORRECT }

    /**
     * SHOW while the sequence is demonstrated (taps ignored), START while the player repeats it,
     * then WIN or GAME_OVER.
     */
    public enum GameState { SHOW, START, WIN, GAME_OVER }

    /**
     * Highest level index unlocked; saved in onDestroy and raised when a level is won.
     */
    public static int unlockedLevel;
    /**
     * Index into both levelData and sequenceLengths, which must stay the same length.
     */
    public static int level;

    /**
     * Each entry is {columns, rows}, like Memory's levelSizes.
     */
    public static int[][] levelData = {
            {2, 2}, {2, 2}, {3, 2}, {3, 2}, {3, 3}, {3, 3}, {4, 3}, {4, 3}, {4, 4}, {4, 4},
            {5, 4}, {5, 4}, {5, 5}, {5, 5}, {6, 5}, {6, 5}, {6, 6}, {6, 6}, {6, 6}, {6, 6}
    };

    /**
     * Number of steps to repeat on each level.
     */
    public static int[] sequenceLengths = {
            2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 12, 13
    };

    public static int rowCount, colCount;
    public static CellState[][] cellStates;

    /**
     * Picture index per cell, indexed [row][column].
     */
    public static int[][] cellValues;
    public static GameState gameState;

    /**
     * Each step holds the row in x and the column in y.
     */
    public static Point[] sequence;
    public static int sequencePos;
    public static int cellWidth, cellHeight, gridTop;
    public static Paint textPaint;
    public static Bitmap correctMark, incorrectMark;
    public static Bitmap[][] cellImages;
    /**
     * Held weakly so the static field does not keep the view and its activity alive.
     */
    public static WeakReference<RepeatView> viewRef;

    /**
     * Ticks of the demonstration: on even ticks a step's cell lights up, on odd ticks it turns back.
     */
    static int showStep;

    /**
     * Set on the first tick that sees WIN or GAME_OVER, so the result image stays up for one tick.
     */
    static boolean resultShown;

    static Random random;
    RepeatingTask ticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        random = new Random();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);

        setContentView(LayoutIds.repeat);
        // Found before setupBoard, which invalidates it.
        viewRef = new WeakReference<>(findViewById(ViewIds.repeatView));

        setupBoard();

        // The ticker demonstrates the sequence and handles a won or lost round twice a second.
        ticker = new RepeatingTask(500, this::run);
        ticker.start();
    }

    /**
     * Lays out the grid for the current level, gives each cell a different picture, makes a new
     * random sequence and starts its demonstration.
     */
    public void setupBoard() {
        // levelData entries are {columns, rows}, so column count comes first.
        colCount = levelData[level][0];
        rowCount = levelData[level][1];

        DisplayMetrics metrics = ScreenMetrics.loadMetrics(getWindowManager());
        // A 30 dp strip above the grid stays free.
        gridTop = (int) (30 * metrics.density);
        cellWidth = metrics.widthPixels / colCount;
        cellHeight = (metrics.heightPixels - gridTop) / rowCount;

        // The previous level's bitmaps are freed before new ones are made.
        recycleBitmaps();

        // Marks fill the picture's square in wide cells, the whole cell width in narrow ones.
        int imageWidth = cellWidth < cellHeight ? cellWidth : cellHeight;
        // Marks take the full cell height; pictures take three quarters of it.
        correctMark = scaled(DrawableIds.mark_correct, imageWidth, cellHeight);
        incorrectMark = scaled(DrawableIds.mark_incorrect, imageWidth, cellHeight);

        // Cells take distinct pictures from a shuffle. faceResIds needs at least rows x columns
        // entries (36 on the last levels), or get throws.
        List<Integer> pictures = new ArrayList<>();
        for (int i = 0; i < GameData.faceResIds.size(); i++)
            pictures.add(i);
        Collections.shuffle(pictures, random);

        cellStates = new CellState[rowCount][colCount];
        cellValues = new int[rowCount][colCount];
        cellImages = new Bitmap[rowCount][colCount];
        for (int row = 0; row < rowCount; row++)
            for (int col = 0; col < colCount; col++) {
                cellStates[row][col] = CellState.FACE;
                cellValues[row][col] = pictures.get(row * colCount + col);
                cellImages[row][col] = scaled(GameData.faceResIds.get(cellValues[row][col]), imageWidth, cellHeight * 3 / 4);
            }

        // Steps are drawn independently, so a cell can come up more than once, even twice in a
        // row.
        sequence = new Point[sequenceLengths[level]];
        for (int i = 0; i < sequence.length; i++)
            sequence[i] = new Point(random.nextInt(rowCount), random.nextInt(colCount));

        sequencePos = 0;
        showStep = 0;
        resultShown = false;
        RepeatView.active = true;
        // Set last, after the new board and sequence are complete.
        gameState = GameState.SHOW;

        if (viewRef.get() != null)
            viewRef.get().invalidate();
    }

    private Bitmap scaled(int resId, int width, int height) {
        return Bitmap.createScaledBitmap(BitmapDecoder.decodeSampledResource(getResources(), resId, width, height), width, height, true);
    }

    private void recycleBitmaps() {
        if (correctMark != null)
            correctMark.recycle();
        if (incorrectMark != null)
            incorrectMark.recycle();
        correctMark = incorrectMark = null;

        if (cellImages != null) {
            for (Bitmap[] row : cellImages)
                for (Bitmap image : row)
                    if (image != null)
                        image.recycle();
            cellImages = null;
        }
    }

    /**
     * Ticker body: SHOW lights the sequence one step at a time and then lets the player tap; WIN
     * opens the next level and GAME_OVER starts this level again, each one tick after the result
     * is shown.
     */
    private void run() {
        try {
            if (gameState == GameState.SHOW) {
                // Two ticks per step. With 3 steps, ticks 0..5 light and unlight the cells and the
                // next tick hands over to the player.
                if (showStep < sequence.length * 2) {
                    Point step = sequence[showStep / 2];
                    // Between lit ticks the cell returns to FACE, so a repeated cell still shows
                    // as two separate flashes.
                    cellStates[step.x][step.y] = showStep % 2 == 0 ? CellState.CORRECT : CellState.FACE;
                    showStep++;
                } else {
                    sequencePos = 0;
                    gameState = GameState.START;
                }
            } else if (gameState == GameState.WIN || gameState == GameState.GAME_OVER) {
                // The first tick only marks the result as shown. The next tick acts, so the result
                // stays up for at least one tick.
                if (!resultShown) {
                    resultShown = true;
                    return;
                }

                if (gameState == GameState.WIN) {
                    // The last level is played again once it is won.
                    if (level < levelData.length - 1)
                        level++;
                    // Replaying a level already unlocked does not raise unlockedLevel.
                    if (level > unlockedLevel) {
                        unlockedLevel = level;
                        levels.refreshPending = true;
                    }
                    UnityAdsHelper.showAd(this);
                }

                // After GAME_OVER this rebuilds the same level with new pictures and a new
                // sequence.
                setupBoard();
            }

            // An exception here, such as a view already gone, is caught below and ends only this
            // tick.
            viewRef.get().invalidate();
        }
        catch (Exception ignored) {
        }
    }

    public void releaseResources() {
        if (ticker != null) {
            // Stopped before the bitmaps are recycled, so no later tick uses them.
            ticker.stop();
            ticker = null;
        }

        recycleBitmaps();

        setResult(RESULT_OK);
        // finish is not overridden here.
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GameData.editor.putInt("RepeatLastOpenLevel", unlockedLevel);
        // commit writes synchronously, so the level is stored before destruction completes.
        GameData.editor.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused with the activity; onResume restarts it unless releaseResources has cleared it.
        if (ticker != null)
            ticker.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ticker != null)
            ticker.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UnityAdsHelper.showAd(this);
            releaseResources();
            // Consumed so the default Back handling does not also run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
