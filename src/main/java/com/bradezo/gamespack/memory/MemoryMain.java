/*
 * Runs a memory card-matching game as an Android activity whose state lives in static fields
 * shared with MemoryView. onCreate sets up the window, takes the grid size for levelIndex from
 * levelSizes, allocates the card arrays and starts a repeating ticker; setupBoard then deals and
 * scales the cards. MemoryView changes card states and cardsLeft as the player taps, while the
 * ticker's run method watches cardsLeft to record the score and deal the next level. The back key
 * releases bitmaps, the ticker and the view's timers before finishing, and onDestroy writes the
 * reached level and best scores to GameData.editor.
 */
package com.bradezo.gamespack.memory;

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

public class MemoryMain extends Activity implements IUnityAdsInitializationListener {
    /**
     * Card back image, scaled to exactly one cell; one bitmap is shared by every face-down cell
     * and replaced on each setupBoard.
     */
    public static Bitmap shirtBitmap;
    public static Bitmap[] faceBitmaps;
    /**
     * Bounds of cardIds and cardStates; no entry of levelSizes exceeds 13 in either dimension, so
     * every level fits in these arrays.
     */
    public static int gridWidth = 13;
    public static int gridHeight = 13;
    /**
     * Pixel size of one grid cell, recomputed per level from the screen size; MemoryView divides
     * touch coordinates by these to find the tapped cell.
     */
    public static int cellWidth;
    public static int cellHeight;
    public static int rows, columns;
    /**
     * Card identity per cell, indexed [row][column]; both cells of a pair hold the same value,
     * which is also the index into faceBitmaps.
     */
    public static int[][] cardIds;
    /**
     * Display state per cell, indexed [row][column]; setupBoard writes only the cells inside the
     * current rows and columns.
     */
    public static CardState[][] cardStates;
    /**
     * Each entry is {columns, rows}, one per level, 44 levels in all. Every product is even, so a
     * board always splits into whole pairs; the largest, 12 by 12, needs 72 face images.
     */
    public static int[][] levelSizes = {{2,2},
                                        {3,2},
                                        {2,3},
                                        {2,4},
                                        {4,2},
                                        {4,3},
                                        {3,4},
                                        {4,4},

                                        {5,4},
                                        {4,5},
                                        {6,4},
                                        {4,6},
                                        {6,5},
                                        {5,6},

                                        {6,6},
                                        {7,6},
                                        {6,7},
                                        {8,6},
                                        {6,8},
                                        {8,7},
                                        {7,8},
                                        {6,9},
                                        {9,6},
                                        {8,8},

                                        {8,9},
                                        {9,8},
                                        {7,10},
                                        {10,7},
                                        {8,10},
                                        {10,8},
                                        {9,10},
                                        {10,9},
                                        {10,10},
                                        {11,8},
                                        {8,11},
                                        {10,11},
                                        {11,10},
                                        {10,12},
                                        {12,10},
                                        {10,13},
                                        {13,10},
                                        {11,12},
                                        {12,11},
                                        {12,12}};
    /**
     * Zero-based index into levelSizes and bestScores; the top bar shows it plus one.
     */
    public static int levelIndex;
    public static int moves;
    /**
     * Number of cards still on the board; run treats 0 as level cleared and sets -1 once that has
     * been handled.
     */
    public static int cardsLeft;
    public static GamePhase phase;
    /**
     * Fewest tries per level, with 0 meaning not yet cleared; it is indexed by level, so it must
     * hold at least levelSizes.length entries before play starts.
     */
    public static int[] bestScores;
    static MemoryView currentView;
    /**
     * Highest level index reached; saved as LastOpenLevel when the activity is destroyed.
     */
    public static int highestLevel;
    public static String adTag = "ADMOB::";
    Configuration configuration;
    public static int topPadding;
    public Context context;
    static Random random;

    /**
     * Order matters: rows and columns must be set before setupBoard sizes the cells, and the
     * layout must be inflated before findViewById can return the game view. A NullPointerException
     * anywhere in setup finishes the activity with RESULT_OK instead of crashing it.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            configuration = getResources().getConfiguration();

            random = new Random();

            System.gc();

            // levelIndex is static and not reset here, so a new activity starts at whatever level
            // the field holds in this process.
            columns = levelSizes[levelIndex][0];
            rows = levelSizes[levelIndex][1];

            cardStates = new CardState[gridWidth][gridHeight];
            cardIds = new int[gridWidth][gridHeight];

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // Text is 25 density-independent pixels tall, e.g. 50 px on a density-2 screen.
            paint.setTextSize(25 * metrics.density);
            paint.setColor(Color.WHITE);

            // The ticker drives run, which handles level completion; onPause and releaseResources
            // stop it.
            ticker = new RepeatingTask(500, this::run);
            ticker.setInterval(500);
            ticker.start();

            initLayout();

            // Keeps the view in currentView for run and the flip-back handler, and in viewHolder
            // for this thread.
            bindView(currentView = findViewById(ViewIds.gameView));

            this.context = getApplicationContext();

            setupBoard();
            currentView.resetSelection();
        }
        catch (NullPointerException e) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void initLayout()
    {
        setContentView(LayoutIds.gameLayout);
        topPadding = 0;
    }

    /**
     * Swaps every cell inside the current rows by columns area with a random cell of the same
     * area. Swaps never change which ids are present, so each id still appears exactly twice, and
     * cells outside the area are left alone.
     */
    public void shuffleCards()
    {
        for(int y = 0; y < rows; y++)
        for(int x = 0; x < columns; x++)
        {
            int randomX = random.nextInt(columns);
            int randomY = random.nextInt(rows);

            int tempCardId = cardIds[y][x];

            cardIds[y][x] = cardIds[randomY][randomX];
            cardIds[randomY][randomX] = tempCardId;
        }
    }

    /**
     * Deals a fresh board for the current rows and columns: sizes cells from the screen, scales
     * the card back and one face image per pair, writes each pair into two cells and shuffles.
     */
    public void setupBoard() {
        moves = 0;
        // cardsLeft counts cards, not pairs; hideUnmatched subtracts 2 per match, so it reaches 0
        // only when every card is gone.
        cardsLeft = rows * columns;

        // The top bar is 30 density-independent pixels; the cells share the rest of the height.
        topBarHeight = (int)(ScreenMetrics.loadMetrics(getWindowManager()).density * 30f);

        cellWidth = ScreenMetrics.loadMetrics(getWindowManager()).widthPixels / columns;
        // E.g. a 1080 by 1920 screen at density 3 with 4 columns and 4 rows gives topBarHeight 90,
        // cellWidth 270 and cellHeight (1920 - 90 - 0) / 4 = 457.
        cellHeight = (ScreenMetrics.loadMetrics(getWindowManager()).heightPixels - topBarHeight - topPadding) / rows;

        //Shirt bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), GameData.shirtResId);
        shirtBitmap = Bitmap.createScaledBitmap(bitmap, cellWidth, cellHeight, true);

        //Card bitmaps
        int pairs = (rows * columns)/2;
        faceBitmaps = new Bitmap[pairs];

        int x1, y1, x2, y2;

        // Each pair is placed in the first and second half of the board, then shuffled
        for(int i = 0; i < pairs; i++)
        {
            // Pair i takes linear cell i and linear cell i + pairs, so the two halves together
            // cover every cell once; with 3 columns and 2 rows, pairs is 3 and pair 0 lands at row
            // 0 column 0 and at row 1 column 0.
            x1 = i % columns;
            y1 = i / columns;

            x2 = (i + pairs) % columns;
            y2 = (i + pairs) / columns;

            cardStates[y1][x1] = CardState.SHIRT;
            cardStates[y2][x2] = CardState.SHIRT;

            // Faces are 3/4 of the cell height tall and as wide as the smaller cell side, and
            // drawCell centres them in the leftover space. GameData.faceResIds is read at indices
            // 0 to pairs - 1.
            if(cellWidth < cellHeight)
                faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapDecoder.decodeSampledResource(getResources(), GameData.faceResIds.get(i), cellWidth, cellHeight * 3 / 4), cellWidth, cellHeight * 3 / 4, true);
            else
                faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapDecoder.decodeSampledResource(getResources(), GameData.faceResIds.get(i), cellHeight, cellHeight * 3 / 4), cellHeight, cellHeight * 3 / 4, true);

            cardIds[y1][x1] = i;
            cardIds[y2][x2] = i;
        }

        // Shuffling runs only after every id is written, so it mixes both halves of the board.
        shuffleCards();

        moves = 0;
        cardsLeft = rows * columns;
    }

    /**
     * Tears the game down on leaving: cancels the view's pending flip-backs, recycles every bitmap
     * so its memory is freed at once, stops the ticker, then finishes the activity with RESULT_OK.
     */
    public void releaseResources()
    {
        paint = null;

        if(currentView != null)
        {
            currentView.cancelTasks();
            currentView = null;
        }

        if(shirtBitmap != null)
            shirtBitmap.recycle();
        shirtBitmap = null;

        if(faceBitmaps != null) {
            for (int i = 0; i < faceBitmaps.length; i++) {
                if (faceBitmaps[i] != null) {
                    faceBitmaps[i].recycle();
                    faceBitmaps[i] = null;
                }
            }
            faceBitmaps = null;
        }

        if(ticker != null) {
            ticker.stop();
            ticker = null;
        }

        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Raw ThreadLocal: each thread sees only the value it set itself, and a thread that never set
     * one gets null.
     */
    public static final ThreadLocal viewHolder = new ThreadLocal();

    public void bindView(MemoryView view)
    {
        viewHolder.set(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Saves progress as LastOpenLevel plus one BestScoreLevel key per level, numbered from 1. A
     * NullPointerException, such as a null editor or bestScores, skips the save.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewHolder.remove();

        try {
            GameData.editor.putInt("LastOpenLevel", highestLevel);
            for(int i = 0; i < levelSizes.length; i++)
                GameData.editor.putInt("BestScoreLevel" + (i + 1), bestScores[i]);
            GameData.editor.commit();

            System.gc();
        }
        catch (NullPointerException ignored) {}
    }

    /**
     * Lifecycle of one level: PLAY while cards remain, COMPLETE for the tick that records the
     * score, FINISHED until the next tick deals the next level.
     */
    public enum GamePhase
    {
        PLAY,
        COMPLETE,
        FINISHED
    }

    /**
     * SHIRT is face down and tappable, FACE is turned up, NON_VISIBLE is a matched card that is no
     * longer drawn.
     */
    public enum CardState
    {
        SHIRT,
        FACE,
        NON_VISIBLE
    }

    public static int topBarHeight;
    public static Paint paint;
    RepeatingTask ticker;

    /**
     * Called by the ticker on every tick. Clearing a level takes two ticks: the first marks it
     * complete, stores the score and redraws the emptied board, and the second frees the old faces
     * and deals the next level. Any exception is swallowed, so a failed tick just waits for the
     * next one.
     */
    private void run() {
        try {
            if(cardsLeft == 0) {
                phase = GamePhase.COMPLETE;
                // Setting -1 stops cardsLeft == 0 from re-triggering completion on later ticks.
                cardsLeft = -1;
            }

            if(phase == GamePhase.COMPLETE) {
                // The record is replaced when there is none yet (0) or when this clear used fewer
                // tries, e.g. a record of 9 becomes 7 after a clear in 7 tries.
                phase = GamePhase.FINISHED;

                //Update best score
                if (bestScores[levelIndex] == 0)
                    bestScores[levelIndex] = moves;
                else if (moves < bestScores[levelIndex])
                    bestScores[levelIndex] = moves;

                currentView.invalidate();

                return;
            }

            // The recycling loop has to run before rows and columns change below, because it uses
            // the finished level's size to know how many faces to free.
            if(phase == GamePhase.FINISHED)
            {
                //Recycle level resources
                for(int i = 0; i < ((rows*columns)/2); i++) {
                    faceBitmaps[i].recycle();
                    faceBitmaps[i] = null;
                }
                faceBitmaps = null;

                // The last level is played again once it is cleared.
                if(levelIndex < levelSizes.length - 1)
                    levelIndex = levelIndex + 1;
                // Only a newly reached level raises highestLevel and flags levels.refreshPending.
                if(levelIndex > highestLevel)
                {
                    highestLevel = levelIndex;
                    levels.refreshPending = true;
                }

                //Initialize new level
                columns = levelSizes[levelIndex][0];
                rows = levelSizes[levelIndex][1];

                UnityAdsHelper.showAd(this);
                setupBoard();
                currentView.resetSelection();
                phase = GamePhase.PLAY;
                currentView.invalidate();
            }
        }
        catch(Exception ignored)
        {
        }
    }

    /**
     * Stopping the ticker while paused keeps run from advancing levels in the background; onResume
     * restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(ticker != null)
            ticker.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(ticker != null)
            ticker.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK)//Consume the back key
        {
            // The back key shows an ad, then frees everything and finishes the activity itself, so
            // the default back handling never runs.
            UnityAdsHelper.showAd(this);
            releaseResources();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Once Unity Ads has initialized, an ad is preloaded through UnityAdsHelper.
     */
    @Override
    public void onInitializationComplete() {
        UnityAdsHelper.loadAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + error + "] " + message);

    }
}
