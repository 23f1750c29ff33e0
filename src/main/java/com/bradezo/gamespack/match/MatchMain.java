/*
 * Runs a tile-matching game in which every tile value sits in exactly three cells of a
 * rows-by-columns grid, with the grid size taken from levelSizes by levelIndex. onCreate sets up
 * the window, paint and arrays, starts a half-second repeating task, inflates the layout and calls
 * setupBoard, which sizes the tiles from the screen, places each value three times, decodes one
 * bitmap per value and shuffles. Game state lives in static fields. The repeating task advances a
 * cleared level: it records the score on one tick, and on a later tick it moves to the next level
 * and rebuilds the board. onDestroy saves the reached level and the best scores.
 */
package com.bradezo.gamespack.match;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bradezo.gamespack.levels;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import support.BitmapDecoder;
import support.RepeatingTask;
import support.ScreenMetrics;
import support.UnityAdsHelper;

import java.util.Random;

import common.GameData;
import common.LayoutIds;
import common.ViewIds;

/**
 * <p>Match game activity.</p>
 */
public class MatchMain extends Activity implements IUnityAdsInitializationListener {

    public static final ThreadLocal currentView = new ThreadLocal();

    /**
     * The tile arrays are allocated at this fixed 12-by-12 size once per onCreate and reused for
     * every level, so no level may exceed 12 rows or 12 columns; the largest entries in levelSizes
     * reach exactly 12 in each.
     */
    public static int initialRows = 12;
    public static int initialColumns = 12;

    public static int maxLevelReached = 0;

    /**
     * Game levels pre defined.
     */
    public static int [][] levelSizes = {
            {3, 2}, {3, 3}, {4, 3}, {5, 3}, {6, 3}, {7, 3}, {8, 3},
            {6, 4}, {9, 3}, {10, 3}, {6, 5}, {9, 4}, {7, 6}, {9, 5}, {8, 6}, {9, 6}, {10, 6},
            {9, 7}, {9, 8}, {9, 9}, {10, 9}, {12, 8}, {11, 9}, {10, 12}, {11, 12}
    };

    /**
     * Indexed by levelIndex; a value of 0 means no score is recorded yet, and a lower score
     * replaces a higher one.
     */
    public static int[] bestScores;

    public static int levelIndex = 0;

    /**
     * Reaching zero here is what the game loop watches for to end a level.
     */
    public static int remainingTiles;
    public static int score;

    public static int topOffset;

    static Random random;

    public static int rows, columns;
    public static TileFace tileFaces[][];
    public static Bitmap[] tileBitmaps;

    public static int[][] tileValues;

    public static int tileWidth, tileHeight;

    public static int hudHeight;

    public static Bitmap backgroundBitmap;

    public static Paint paint;

    Configuration configuration;
    public Context context;
    public MatchView view;

    public static GameState state;

    RepeatingTask gameLoop;

    private void initLayout() {
        setContentView(LayoutIds.match);
        topOffset = 0;
    }

    /**
     * Shuffle tiles.
     */
    public void shuffleTiles() {
        // Swaps each active cell with a randomly chosen active cell, so the multiset of values is
        // unchanged and each value still appears exactly three times; cells outside rows and
        // columns of the 12-by-12 arrays are never touched.
        for (int row=0; row<rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                int randomCol = random.nextInt(columns);
                int randomRow = random.nextInt(rows);
                int temp = tileValues[row][col];

                tileValues[row][col] = tileValues[randomRow][randomCol];
                tileValues[randomRow][randomCol] = temp;
            }
        }
    }

    /**
     * Setup board.
     */
    public void setupBoard() {
        score = 0;
        remainingTiles = rows * columns;

        DisplayMetrics displayMetrics = ScreenMetrics.loadMetrics(getWindowManager());

        // A 30 dp bar, for example 60 pixels at density 2, is reserved and taken off the height
        // available to tiles.
        hudHeight = (int)(30 * displayMetrics.density);

        // Tiles split the full screen width evenly, so each tile is widthPixels / columns pixels
        // wide, with integer division dropping any remainder.
        tileWidth = ScreenMetrics.loadMetrics(getWindowManager()).widthPixels / columns;

        tileHeight = (ScreenMetrics.loadMetrics(getWindowManager()).heightPixels -
                hudHeight - topOffset) / rows;

        backgroundBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource
                        (getResources(), GameData.tileBack), tileWidth, tileHeight, true);

        // One value and one bitmap per triple; every levelSizes entry has a cell count divisible
        // by 3, for example 3 columns by 2 rows gives 6 cells and count 2.
        int count =  rows * columns / 3;
        tileBitmaps = new Bitmap[count];

        // generate a solvable board
        for (int i=0; i< count; ++i) {
            // the three cells that share this tile
            int row1 = i / columns;
            int col1 = i % columns;
            // Cells are numbered row-major, and value i goes to cells i, i + count and i + 2 *
            // count, covering every cell once; for 3 columns and 2 rows, value 0 lands at (0,0),
            // (0,2), (1,1) and value 1 at (0,1), (1,0), (1,2).
            int row2 = (i + count) / columns;
            int col2 = (i + count) % columns;
            int row3 = (i + rows * columns * 2 / 3) / columns;
            int col3 = (i + rows * columns * 2 / 3) % columns;

            tileFaces[row1][col1] = tileFaces[row2][col2] = tileFaces[row3][col3] = TileFace.SHIRT;

            // The image is square-limited to the smaller of tile width and tile height, and always
            // 3/4 of the tile height tall; it is decoded with sampling at that size and then
            // scaled exactly.
            if (tileWidth < tileHeight)
                tileBitmaps[i] =
                    Bitmap.createScaledBitmap(BitmapDecoder.
                        decodeSampledResource(getResources(), GameData.tileImages.
                                get(i), tileWidth, tileHeight * 3 / 4),
                            tileWidth, tileHeight * 3 / 4, true);
            else
                tileBitmaps[i] = Bitmap.createScaledBitmap(BitmapDecoder.
                        decodeSampledResource(getResources(), GameData.tileImages.
                                get(i), tileHeight, tileHeight * 3 / 4),
                            tileHeight, tileHeight * 3 / 4, true);

            tileValues[row1][col1] = tileValues[row2][col2] = tileValues[row3][col3] = i;
        }

        // Shuffling runs after the ordered placement, so the board starts with every value in
        // three cells but in random positions.
        shuffleTiles();

        score = 0;
        remainingTiles = rows * columns;
    }

    /**
     * Recycles and drops every bitmap, detaches the view, stops the repeating task and ends the
     * activity with RESULT_OK; the back key calls it after requesting an ad.
     */
    public void releaseResources() {
        paint = null;

        if (view != null) {
            view.cleanup();
            view = null;
            currentView.remove();
        }

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;

        if (tileBitmaps != null) {
            for (int i=0; i<tileBitmaps.length; ++i)
                if (tileBitmaps[i] != null) {
                    tileBitmaps[i].recycle();
                    tileBitmaps[i] = null;
                }
            tileBitmaps = null;
        }

        if (gameLoop != null) {
            gameLoop.stop();
            gameLoop = null;
        }

        setResult(RESULT_OK);
        super.finish();
    }

    public void setCurrentView (MatchView view) {
        currentView.set(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // initialize view
            configuration = getResources().getConfiguration();
            random = new Random();
            System.gc();

            columns = levelSizes[levelIndex][0];
            rows = levelSizes[levelIndex][1];

            // Sized by initialRows and initialColumns rather than the current level, so level
            // changes in the game loop can reuse these arrays.
            tileFaces = new TileFace[initialRows][initialColumns];
            tileValues = new int[initialRows][initialColumns];

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(25 *  getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);

            final MatchMain main = this;
            // Each tick moves the state forward at most one step, so a cleared level takes at
            // least two ticks, about a second, from COMPLETE to a new board.
            gameLoop = new RepeatingTask(500,  () -> {
                    try {
                        if (remainingTiles == 0) {
                            state = GameState.COMPLETE;
                            // Setting -1 keeps the zero check above from firing again and
                            // resetting FINISHED back to COMPLETE on later ticks.
                            remainingTiles = -1;
                        }

                        if (state == GameState.COMPLETE) {
                            state = GameState.FINISHED;

                            // An unset best score of 0 is always replaced; otherwise only a
                            // smaller score is kept, for example 14 replaces 20 but 25 does not.
                            if (bestScores[levelIndex] == 0)
                                bestScores[levelIndex] = score;
                            else if (score < bestScores[levelIndex])
                                bestScores[levelIndex] = score;

                            view.invalidate();
                        }
                        else if (state == GameState.FINISHED) {
                            // This must run before columns and rows are reassigned below, since
                            // their current product over 3 is exactly the length of tileBitmaps.
                            for (int i=0; i < rows * columns / 3; ++i) {
                                tileBitmaps[i].recycle();
                                tileBitmaps[i] = null;
                            }

                            tileBitmaps = null;
                            // The last level is played again once it is cleared.
                            if (levelIndex < levelSizes.length - 1)
                                ++levelIndex;
                            if (levelIndex > maxLevelReached) {
                                maxLevelReached = levelIndex;
                                levels.refreshPending = true;
                            }

                            columns = levelSizes[levelIndex][0];
                            rows = levelSizes[levelIndex][1];

                            // The ad is requested before setupBoard rebuilds the board for the new
                            // level.
                            UnityAdsHelper.showAd(main);

                            setupBoard();
                            view.resetSelection();

                            state = GameState.PLAY;

                            view.invalidate();
                        }
                    } catch (Exception ignored) {
                    }
            });

            gameLoop.setInterval(500);
            gameLoop.start();

            // Both window feature requests above come before initLayout calls setContentView,
            // which Android requires.
            initLayout();
            view = findViewById(ViewIds.matchView);
            setCurrentView(view);

            context = getApplicationContext();
            setupBoard();

            view.resetSelection();
        }
        catch (NullPointerException ignored) {
            // Any null reference during setup ends the activity at once with RESULT_OK instead of
            // crashing.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The highest reached level index is stored so the next launch can open it.
            GameData.editor.putInt("MatchLastOpenLevel", maxLevelReached);

            // Keys are numbered from 1.
            for (int i=0; i < levelSizes.length; ++i)
                GameData.editor.putInt("MatchBestScoreLevel" + (i + 1) , bestScores[i]);

            GameData.editor.commit();
            System.gc();
        }
        catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onInitializationComplete() {
        UnityAdsHelper.loadAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error,
                                       String message) {
        Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UnityAdsHelper.showAd(this);
            releaseResources();
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the loop while paused keeps it from advancing levels in the background;
        // onResume starts it again.
        if (gameLoop != null)
            gameLoop.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gameLoop != null)
            gameLoop.start();
    }

    public static String adTag = "ADMOB::";

    /**
     * setupBoard turns every active cell to SHIRT when a board is built.
     */
    public enum TileFace {
        SHIRT, FACE, NON_VISIBLE
    }

    /**
     * The game loop moves from COMPLETE to FINISHED to PLAY, one step per tick.
     */
    public enum GameState {
        PLAY, COMPLETE, FINISHED
    }
}
