/*
 * Runs the Gomoku screen. onCreate locks portrait, goes fullscreen, reads the board size from
 * preferences into GomokuView, starts a half-second timer for the result sound, wires the four
 * buttons, builds the grid paints, scales the stone bitmaps to the cell size and calls
 * BoardLogic.reset. Game rules stay in BoardLogic's static state. This activity changes board
 * size, undoes a turn, starts new games, shows ads on a new game and on back, and turns
 * soundToPlay codes into sounds. Its static cell size, bitmaps and paints are read by GomokuView
 * on every draw and are cleared in onDestroy.
 */
package com.bradezo.gamespack.gomoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import support.RepeatingTask;
import support.UnityAdsHelper;

import java.util.Random;

import common.ColorRes;
import common.DialogStrings;
import common.GameData;
import common.LayoutIds;
import common.SoundIds;
import common.StringRes;
import common.ViewIds;

public class GomokuMain extends Activity implements IUnityAdsInitializationListener {

    public static int currentScreen;
    public static DisplayMetrics displayMetrics;
    public static Bitmap playerBitmap;
    public static Bitmap computerBitmap;
    /**
     * cellWidth and cellHeight are the pixel size of a square cell. soundToPlay is 2 for the win
     * sound, 1 for the lose sound and 0 for none; BoardLogic.checkWinner sets it and the sound
     * timer clears it.
     */
    public static int cellWidth, cellHeight, soundToPlay;
    public Button newGameButton, sizeButton, undoButton, helpButton;
    static Paint lightGridPaint, darkGridPaint, blackPaint;
    static Random random;
    MediaPlayer mediaPlayer;
    Configuration configuration;
    int screenWidth;

    private RepeatingTask soundTimer;

    GomokuView boardView;

    /**
     * Needs screenWidth and GomokuView.columnCount set first. Cells are square and share the
     * screen width equally: 1080 pixels over 10 columns gives 108 by 108, and both stones are
     * scaled to that size. The decoded originals are recycled once scaled.
     */
    private void loadBitmaps() {
        Bitmap bp = BitmapFactory.decodeResource(getResources(), GameData.playerPiece);
        Bitmap bc = BitmapFactory.decodeResource(getResources(), GameData.computerPiece);

        playerBitmap = Bitmap.createScaledBitmap(bp, screenWidth / GomokuView.columnCount, screenWidth / GomokuView.columnCount, true);
        computerBitmap = Bitmap.createScaledBitmap(bc, screenWidth / GomokuView.columnCount, screenWidth / GomokuView.columnCount, true);

        bp.recycle();
        bc.recycle();
        cellWidth = screenWidth / GomokuView.columnCount;
        cellHeight = cellWidth;
    }

    private void showStartScreen() {
        setContentView(LayoutIds.gomokuMain);
        currentScreen = 0;
    }

    private void showSizeDialog() {
        new AlertDialog.Builder(this).setTitle(
                StringRes.boardSizeTitle).setItems(
                DialogStrings.boardSizes,
                (dialog, which) -> {
                    // Each list item stores a rows/columns pair, from 9 by 7 for item 0 up to 18
                    // by 15 for item 8; any other index leaves the stored size as it was.
                    switch (which) {
                        case 0: {
                            GameData.editor.putInt("RowNumber", 9);
                            GameData.editor.putInt("ColNumber", 7);
                            break;
                        }
                        case 1: {
                            GameData.editor.putInt("RowNumber", 11);
                            GameData.editor.putInt("ColNumber", 8);
                            break;
                        }
                        case 2: {
                            GameData.editor.putInt("RowNumber", 12);
                            GameData.editor.putInt("ColNumber", 9);
                            break;
                        }
                        case 3: {
                            GameData.editor.putInt("RowNumber", 13);
                            GameData.editor.putInt("ColNumber", 10);
                            break;
                        }
                        case 4: {
                            GameData.editor.putInt("RowNumber", 14);
                            GameData.editor.putInt("ColNumber", 11);
                            break;
                        }
                        case 5: {
                            GameData.editor.putInt("RowNumber", 15);
                            GameData.editor.putInt("ColNumber", 12);
                            break;
                        }
                        case 6: {
                            GameData.editor.putInt("RowNumber", 16);
                            GameData.editor.putInt("ColNumber", 13);
                            break;
                        }
                        case 7: {
                            GameData.editor.putInt("RowNumber", 17);
                            GameData.editor.putInt("ColNumber", 14);
                            break;
                        }
                        case 8: {
                            GameData.editor.putInt("RowNumber", 18);
                            GameData.editor.putInt("ColNumber", 15);
                            break;
                        }
                        default:
                            break;
                    }
                    GameData.editor.commit();

                    // The size is read back from preferences, falling back to 13 rows and 10
                    // columns when none is stored.
                    GomokuView.rowCount = GameData.preferences.getInt("RowNumber", 13);
                    GomokuView.columnCount = GameData.preferences.getInt("ColNumber", 10);

                    // Cell size depends on columnCount, so the bitmaps are rescaled before the
                    // board is reset to the new size and redrawn.
                    loadBitmaps();

                    BoardLogic.reset();
                    boardView.invalidate();
                }).show();
    }

    private void initViews() {
        // The layout must be set before findViewById can find the board and buttons.
        showStartScreen();
        boardView = findViewById(ViewIds.gomokuView);
        this.newGameButton = findViewById(ViewIds.newGameButton);
        this.sizeButton = findViewById(ViewIds.sizeButton);
        this.undoButton = findViewById(ViewIds.undoButton);
        this.helpButton = findViewById(ViewIds.helpButton);

        // Metrics are read here for button sizing; onCreate later takes screenWidth from this
        // object.
        GomokuMain.displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay()
                .getMetrics(GomokuMain.displayMetrics);

        ViewGroup.LayoutParams newGameButtonParams = this.newGameButton
                .getLayoutParams();
        // Each of the four buttons is a square one eighth of the screen width, for example 135
        // pixels on a 1080-pixel screen.
        newGameButtonParams.width = GomokuMain.displayMetrics.widthPixels / 8;
        newGameButtonParams.height = GomokuMain.displayMetrics.widthPixels / 8;

        ViewGroup.LayoutParams sizeButtonParams = this.sizeButton
                .getLayoutParams();
        sizeButtonParams.width = GomokuMain.displayMetrics.widthPixels / 8;
        sizeButtonParams.height = GomokuMain.displayMetrics.widthPixels / 8;

        ViewGroup.LayoutParams undoButtonParams = this.undoButton
                .getLayoutParams();
        undoButtonParams.width = GomokuMain.displayMetrics.widthPixels / 8;
        undoButtonParams.height = GomokuMain.displayMetrics.widthPixels / 8;

        ViewGroup.LayoutParams helpButtonParams = this.helpButton
                .getLayoutParams();
        helpButtonParams.width = GomokuMain.displayMetrics.widthPixels / 8;
        helpButtonParams.height = GomokuMain.displayMetrics.widthPixels / 8;
        undoButton.setOnClickListener(view -> {
            // A computerX of 0 means the computer has not moved since startup, so there is
            // nothing to undo. Only the last computer move and the last player move are cleared,
            // so undo goes back one turn.
            if (BoardLogic.computerX != 0 && BoardLogic.gameState != 1) {
                // placePiece with 0 empties each cell; the bounding box keeps its size.
                BoardLogic.placePiece(BoardLogic.computerX, BoardLogic.computerY, (char) 0);
                BoardLogic.placePiece(BoardLogic.playerX, BoardLogic.playerY, (char) 0);
            }

            // boardView is null after onDestroy; the null pointer is caught and logged instead of
            // ending the app.
            try {
                GomokuMain.this.boardView.invalidate();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });
        // A new game clears the board, redraws it and then shows an ad through UnityAdsHelper.
        newGameButton.setOnClickListener(v -> {
            BoardLogic.reset();
            try {
                GomokuMain.this.boardView.invalidate();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            UnityAdsHelper.showAd(GomokuMain.this);
        });

        sizeButton.setOnClickListener(view -> showSizeDialog());

        helpButton.setOnClickListener(v -> {
            // Opens the help screen; the board state stays as it is.
            GomokuMain.this.startActivity(new Intent(v.getContext(), GomokuHelp.class));

            try {
                GomokuMain.this.boardView.invalidate();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only, flipped either way up by the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        displayMetrics = new DisplayMetrics();

        random = new Random();

        this.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        configuration = this.getResources().getConfiguration();

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Board size must be known before loadBitmaps and reset below, which both use it; the
        // defaults are 13 rows and 10 columns.
        GomokuView.rowCount = GameData.preferences.getInt("RowNumber", 13);
        GomokuView.columnCount = GameData.preferences.getInt("ColNumber", 10);
        // Every 500 ms: when effects are on and the game is over, plays the sound coded in
        // soundToPlay and sets it back to 0, so each result plays once. The previous player is
        // released before a new one is made.
        this.soundTimer = new RepeatingTask(500, () -> {
            try {
                if (GameData.effectOn &&
                        BoardLogic.gameState == 1) {
                    if (soundToPlay == 2) {
                        if (mediaPlayer != null) mediaPlayer.release();
                        // The context comes from GomokuView's ThreadLocal holder, which yields it
                        // only on the thread that created the view; any exception from playback is
                        // dropped by the catch below.
                        mediaPlayer = MediaPlayer.create((Context) GomokuView.contextHolder.get(), SoundIds.winSound);
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    } else if (soundToPlay == 1) {
                        if (mediaPlayer != null) mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create((Context) GomokuView.contextHolder.get(), SoundIds.loseSound);
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                    soundToPlay = 0;
                }
            } catch (Exception ignored) {
            }
        });
        this.soundTimer.setInterval(500);
        this.soundTimer.start();

        // initViews fills displayMetrics, then screenWidth is taken from it; loadBitmaps needs
        // screenWidth, so this order must stay.
        this.initViews();
        screenWidth = GomokuMain.displayMetrics.widthPixels;
        lightGridPaint = new Paint();
        lightGridPaint.setColor(this.getResources().getColor(ColorRes.lightGrid));

        darkGridPaint = new Paint();
        darkGridPaint.setColor(this.getResources().getColor(ColorRes.darkGrid));

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        loadBitmaps();

        BoardLogic.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (boardView != null) {
            boardView.release();
            boardView = null;
        }

        if (soundTimer != null) {
            soundTimer.stop();
            soundTimer = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The stone bitmaps and paints are static, so they are recycled and nulled here along with
        // the instance resources.
        if (playerBitmap != null) {
            playerBitmap.recycle();
            playerBitmap = null;
        }
        if (computerBitmap != null) {
            computerBitmap.recycle();
            computerBitmap = null;
        }

        newGameButton = null;
        sizeButton = null;
        undoButton = null;
        helpButton = null;
        lightGridPaint = null;
        darkGridPaint = null;
        blackPaint = null;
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
        // Back shows an ad; the default back handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UnityAdsHelper.showAd(this);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The sound timer only runs while the activity is in front; onResume restarts it.
        super.onPause();

        if (this.soundTimer != null) {
            this.soundTimer.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.soundTimer != null) {
            this.soundTimer.start();
        }
    }

}
