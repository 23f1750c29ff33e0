/*
 * Runs one level of a tile-swapping picture puzzle and moves on to the next level once it is
 * solved. onCreate picks the grid size from gridSizes by levelIndex, starts a 500 ms repeating
 * task, builds the hint dialog and then the views. PuzzleView reads the shared static fields (grid
 * size, image index, display metrics, topOffset and the hint button) when it builds a board. When
 * the view finds the board solved it sets musicPending; the task then plays the next win sound if
 * effects are on and calls nextLevel, which rebuilds the board. The task stops in onPause and
 * restarts in onResume, and onDestroy saves maxUnlockedLevel.
 */
package com.bradezo.gamespack.puzzle;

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

public class PuzzleMain extends Activity implements IUnityAdsInitializationListener {

	/**
	 * ThreadLocal values are seen only by the thread that set them; setPuzzleView and
	 * setHintButton fill these from onCreate.
	 */
	public static final ThreadLocal activeView = new ThreadLocal();
	public static final ThreadLocal hintButtonHolder = new ThreadLocal();
	static Random random;
	static DisplayMetrics displayMetrics;
	/**
	 * Pixels subtracted from the screen height when the view sizes its panel; showMainLayout
	 * resets it to 0.
	 */
	public static int topOffset = 0;
	private static Dialog hintDialog;
	public static int gridRows;
	public static int gridColumns;
	public static int imageResId;
	public static int imageIndex = 0;
	public static int musicIndex = 0;
	/**
	 * Set by PuzzleView when the board is solved and cleared by the repeating task before it
	 * advances, so one solve advances one level.
	 */
	public static boolean musicPending = false;
	public static int levelIndex;
	public static int maxUnlockedLevel;
	/**
	 * Each pair is {columns, rows}, picked by levelIndex; mirrored pairs such as {3, 2} and {2, 3}
	 * are separate levels.
	 */
	public static int[][] gridSizes = new int[][]{{2, 2}, {3, 2}, {2, 3}, {3, 3}, {2, 4}, {4, 2}, {4, 3}, {3, 4},
            {4, 4}, {5, 4}, {4, 5}, {5, 5}, {6, 4}, {4, 6}, {6, 5}, {5, 6}, {6, 6}, {7, 5}, {5, 7},
            {7, 6}, {6, 7}, {7, 7}, {8, 6}, {6, 8}, {8, 7}, {7, 8}, {8, 8}, {6, 9}, {9, 6}, {7, 9},
            {9, 7}, {8, 9}, {9, 8}, {9, 9}, {7, 10}, {10, 7}, {8, 10}, {10, 8}, {9, 10}, {10, 9},
            {10, 10}, {11, 8}, {8, 11}, {9, 11}, {11, 9}, {10, 11}, {11, 10}, {11, 11}, {9, 12},
            {12, 9}, {10, 12}, {12, 10}, {11, 12}, {12, 11}, {12, 12}, {10, 13}, {13, 10}, {11, 13},
            {13, 11}, {12, 13}, {13, 12}};
	PuzzleView puzzleView;
	RepeatingTask timer;
	MediaPlayer player;
	ImageView dialogImage;
	View hintButton;
	Configuration config;

	/**
	 * Raises the unlocked maximum only when it is passed, and flags the level list for refresh.
	 * imageIndex is advanced so that init picks the next image in the rotation.
	 */
	private void nextLevel() {
		// The last level is played again once it is cleared.
		if (levelIndex < gridSizes.length - 1)
			levelIndex++;
		if (levelIndex > maxUnlockedLevel) {
			maxUnlockedLevel = levelIndex;
			levels.refreshPending = true;
		}
		int[] levelDimensions = gridSizes[levelIndex];
		gridColumns = levelDimensions[0];
		gridRows = levelDimensions[1];
		imageIndex++;
		// init recomputes imageResId from the new imageIndex modulo the image count, so imageIndex
		// 7 with 5 images selects image 2.
		puzzleView.init();
		puzzleView.invalidate();
		UnityAdsHelper.showAd(this);
	}

	private void showMainLayout() {
		setContentView(LayoutIds.puzzle);
		topOffset = 0;
	}

	private void clearBackground() {
		if (hintButton != null) {
			hintButton.setBackgroundResource(0);
		}
	}

	private void initViews() {
		showMainLayout();
		puzzleView = findViewById(ViewIds.puzzleView);
		hintButton = findViewById(ViewIds.hintButton);
		final ViewGroup.LayoutParams params = hintButton.getLayoutParams();
		displayMetrics = ScreenMetrics.loadMetrics(getWindowManager());
		// The hint button is a square one eighth of the screen width, e.g. 90×90 on a
		// 720-pixel-wide screen; the view subtracts its height from the puzzle panel, so this runs
		// before init.
		params.width = displayMetrics.widthPixels / 8;
		params.height = params.width;
		hintButton.setOnClickListener(v -> {
			showDialog();
			if (puzzleView != null) {
				puzzleView.invalidate();
			}
		});
	}

	public void showDialog() {
		try {
			if ((dialogImage != null)) {
				// The dialog shows the whole current image as a reference for the player.
				dialogImage.setImageResource(imageResId);
				if (hintDialog != null) {
					hintDialog.show();
				}
			}
		} catch (final NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public void exitLevel() {
		clearBackground();
		setResult(RESULT_OK);
		hintButton = null;
		// hintDialog is static and was built with this activity as its context; it is cleared
		// before finishing.
		hintDialog = null;
		dialogImage = null;
		super.finish();
	}

	public void setPuzzleView(PuzzleView p) {
		activeView.set(p);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			random = new Random();
			config = getResources().getConfiguration();
			System.gc();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// imageIndex begins equal to levelIndex, so that the image rotation lines up with the
			// level.
			int[] levelDimensions = gridSizes[levelIndex];
			gridColumns = levelDimensions[0];
			gridRows = levelDimensions[1];
			imageIndex = levelIndex;
			imageResId = GameData.puzzleImages.get(imageIndex % GameData.puzzleImages.size());
			// Every 500 ms the task checks musicPending; clearing the flag before acting means one
			// solve triggers a single level change.
			timer = new RepeatingTask(500, () -> {
				try {
					if (GameData.effectOn) {
						if (musicPending) {
							musicPending = false;
							if (player != null) {
								// The previous win sound's player is released before a new one
								// replaces it.
								player.release();
							}
							player = MediaPlayer.create(PuzzleMain.this, GameData.winSounds[musicIndex]);
							// musicIndex cycles through the win sounds: with three sounds it goes
							// 0, 1, 2, 0.
							musicIndex++;
							if (musicIndex == GameData.winSounds.length) {
								musicIndex = 0;
							}
							if (player != null) {
								player.start();
							}
							nextLevel();
						}
					} else {
						// With effects off the level still advances, only without a sound.
						if (musicPending) {
							musicPending = false;
							nextLevel();
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			});
			timer.setInterval(500);
			timer.start();
			hintDialog = new Dialog(this);
			hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			hintDialog.setContentView(GameData.dialogLayout);
			dialogImage = hintDialog.findViewById(GameData.dialogImageId);
			// Tapping the hint image dismisses the dialog.
			dialogImage.setOnClickListener(v -> {
				hintDialog.dismiss();
				dialogImage.destroyDrawingCache();
			});
		} catch (final NullPointerException npe) {
			// A NullPointerException during setup ends the activity with RESULT_OK instead of
			// showing a partial level.
			setResult(RESULT_OK);
			finish();
			return;
		}
		// The hintButtonHolder view must be set before init, because init returns without building a
		// board when it is null.
		try {
			initViews();
			setPuzzleView(puzzleView);
			setHintButton(hintButton);
			puzzleView.init();
		} catch (final OutOfMemoryError oome) {
			try {
				// After an OutOfMemoryError a garbage collection is requested and the whole view
				// setup is tried once more; a second failure finishes the activity.
				System.gc();
				try {
					initViews();
					setPuzzleView(puzzleView);
					setHintButton(hintButton);
					puzzleView.init();
				} catch (final OutOfMemoryError ignored) {
					setResult(RESULT_OK);
					finish();
				}
			} catch (final NullPointerException npe2) {
				setResult(RESULT_OK);
				finish();
			}
		} catch (final Exception ignored) {
			try {
				// Any other failure while building the views also finishes the activity.
				setResult(RESULT_OK);
				finish();
			} catch (final NullPointerException ignored2) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			GameData.editor.putInt("JigsawLastOpenLevel", maxUnlockedLevel);
			// commit writes the preference synchronously, so the highest unlocked level is stored
			// before destruction goes on.
			GameData.editor.commit();
			if (player != null) {
				player.release();
			}
			if (puzzleView != null) {
				puzzleView.release();
			}
			puzzleView = null;
			System.gc();
		} catch (final NullPointerException ignored) {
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back shows an ad and then leaves the level with RESULT_OK.
			UnityAdsHelper.showAd(this);
			exitLevel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			// Stopping the task while paused keeps it from advancing a level in the background.
			timer.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hintButton != null) {
			// Restores the background that exitLevel clears.
			hintButton.setBackgroundResource(GameData.buttonBackground);
		}
		if (timer != null) {
			timer.start();
		}
	}

	public void setHintButton(View v) {
		hintButtonHolder.set(v);
	}
}
