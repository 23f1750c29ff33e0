/*
 * Runs the sliding-picture puzzle screen: onCreate() picks the grid size and picture for the
 * static levelIndex, builds the full-picture dialog and a repeating poll, then lays out the board
 * and has Puzzle8View cut the picture into tiles. Puzzle8View raises the static levelCompleted
 * flag when the board is solved. The poll clears that flag, plays the next sound when effects are
 * on, and calls nextLevel() to move to the next grid size and picture and rebuild the board. The
 * static rows, columns, imageIndex, imageResId, displayMetrics and boardTop are the state
 * Puzzle8View reads in init(), and onDestroy() saves maxLevel to preferences.
 */
package com.bradezo.gamespack.puzzle8;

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

public class Puzzle8Main extends Activity implements IUnityAdsInitializationListener {
	/**
	 * Static and shared across instances; closeActivity() nulls it, after which showDialog()
	 * returns without showing anything.
	 */
	private static Dialog dialog;
	/**
	 * Offset of the board from the top of the view; Puzzle8View subtracts it from the board height
	 * and from touch y, and initLayout() resets it to 0.
	 */
	public static int boardTop = 0;
	Configuration configuration;
	Puzzle8View puzzleView;
	View menuButton;
	static DisplayMetrics displayMetrics;
	static Random random;
	RepeatingTask timer;
	/**
	 * A value set in these slots is returned by get() only on the same thread, so
	 * Puzzle8View.init() finds the menu button only when it runs on the thread that called
	 * setMenuButton().
	 */
	public static final ThreadLocal<View> currentView = new ThreadLocal<View>();
	public static final ThreadLocal<View> currentMenuButton = new ThreadLocal<View>();
	/**
	 * Grid size of the current level, copied from levelSizes and read by Puzzle8View.init().
	 */
	public static int rows, columns;
	/**
	 * imageIndex picks the picture modulo GameData.images.size(), imageResId is that picture's
	 * resource for the board and the dialog, and soundIndex steps through GameData.sounds.
	 */
	public static int imageIndex = 0, imageResId, soundIndex = 0;
	/**
	 * Set by Puzzle8View when the board is solved, cleared by the poll in onCreate() before it
	 * advances.
	 */
	public static boolean levelCompleted = false;
	/**
	 * maxLevel is the highest level reached and is saved in onDestroy() under
	 * Puzzle8LastOpenLevel.
	 */
	public static int levelIndex, maxLevel;
	MediaPlayer mediaPlayer;
	ImageView dialogImage;
	// { columns, rows } for each level
	public static int[][] levelSizes = new int[][] { { 3, 3 }, { 3, 3 },
			{ 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 4 }, { 3, 4 }, { 3, 4 },
			{ 3, 4 }, { 3, 4 }, { 4, 3 }, { 4, 3 }, { 4, 3 }, { 4, 3 },
			{ 4, 3 }, { 4, 4 }, { 4, 4 }, { 4, 4 }, { 4, 4 }, { 4, 4 },
			{ 3, 5 }, { 3, 5 }, { 3, 5 }, { 3, 5 }, { 3, 5 }, { 5, 3 },
			{ 5, 3 }, { 5, 3 }, { 5, 3 }, { 5, 3 }, { 4, 5 }, { 4, 5 },
			{ 4, 5 }, { 4, 5 }, { 4, 5 }, { 5, 4 }, { 5, 4 }, { 5, 4 },
			{ 5, 4 }, { 5, 4 }, { 5, 5 }, { 5, 5 }, { 5, 5 }, { 5, 5 },
			{ 5, 5 }, { 3, 6 }, { 3, 6 }, { 3, 6 }, { 3, 6 }, { 3, 6 },
			{ 4, 6 }, { 4, 6 }, { 4, 6 }, { 4, 6 }, { 4, 6 }, { 5, 6 },
			{ 5, 6 }, { 5, 6 }, { 5, 6 }, { 5, 6 }, { 6, 5 }, { 6, 5 },
			{ 6, 5 }, { 6, 5 }, { 6, 5 }, { 6, 6 }, { 6, 6 }, { 6, 6 },
			{ 6, 6 }, { 6, 6 } };

	/**
	 * Example: from levelIndex 4 with maxLevel 4, the index becomes 5, maxLevel becomes 5 and
	 * levels.refreshPending is set, and the board is rebuilt as 3 columns by 4 rows with the next
	 * picture before an ad is requested.
	 */
	private void nextLevel() {
		// The last level is played again once it is cleared.
		if (levelIndex < levelSizes.length - 1)
			levelIndex++;
		if (levelIndex > maxLevel) {
			maxLevel = levelIndex;
			levels.refreshPending = true;
		}
		columns = levelSizes[levelIndex][0];
		rows = levelSizes[levelIndex][1];
		// imageIndex is the image selector: init() picks GameData.images[imageIndex % size],
		// so incrementing it changes the picture for the new level.
		imageIndex++;
		// init() reads rows, columns and imageIndex again, so they must be updated before this
		// call; invalidate() then redraws the new tiles.
		puzzleView.init();
		puzzleView.invalidate();
		UnityAdsHelper.showAd(Puzzle8Main.this);
	}

	private void initLayout() {
		setContentView(LayoutIds.puzzle8);
		boardTop = 0;
	}

	/**
	 * Removes the background that onResume() set on the menu button; it does nothing once
	 * closeActivity() has nulled the button.
	 */
	private void clearHighlight() {
		if (menuButton != null)
			menuButton.setBackgroundResource(0);
	}

	private void initViews() {
		initLayout();
		puzzleView = (Puzzle8View) findViewById(ViewIds.puzzleView);
		menuButton = findViewById(ViewIds.menuButton);
		// The menu button becomes a square one eighth of the screen width, 135 px on a
		// 1080-px-wide screen. Puzzle8View.init() subtracts this height from the screen height to
		// get the board height, so the size must be set before init().
		ViewGroup.LayoutParams lp = menuButton.getLayoutParams();
		displayMetrics = ScreenMetrics.loadMetrics(getWindowManager());
		lp.width = displayMetrics.widthPixels / 8;
		lp.height = displayMetrics.widthPixels / 8;
		// Shows the dialog with the whole picture, then redraws the board.
		menuButton.setOnClickListener(v -> {
			showDialog();
			if (puzzleView != null)
				puzzleView.invalidate();
		});
	}

	/**
	 * Loads the current level's full picture into the dialog and shows it; it returns quietly when
	 * the dialog or its image view is null, as after closeActivity().
	 */
	public void showDialog() {
		try {
			if (dialogImage == null)
				return;
			dialogImage.setImageResource(imageResId);
			if (dialog == null)
				return;
			dialog.show();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The highlight is cleared while menuButton still exists; the references are dropped after
	 * that and the activity finishes with RESULT_OK.
	 */
	public void closeActivity() {
		clearHighlight();
		setResult(RESULT_OK);
		menuButton = null;
		dialog = null;
		dialogImage = null;
		super.finish();
	}

	public void setPuzzleView(Puzzle8View view) {
		currentView.set(view);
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
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			random = new Random();
			configuration = getResources().getConfiguration();
			System.gc();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// levelIndex is static and set before launch; it must be a valid index into
			// levelSizes. imageIndex starts equal to it, so level N opens with image N modulo the
			// image count.
			columns = levelSizes[levelIndex][0];
			rows = levelSizes[levelIndex][1];
			imageIndex = levelIndex;
			imageResId = GameData.images.get(imageIndex % GameData.images.size());
			// polls for a solved puzzle and advances to the next level
			timer = new RepeatingTask(500, () -> {
				try {
					// With effects on, the previous player is released before a new one is made,
					// and soundIndex wraps to 0 after the last sound, so sounds play in turn; with
					// effects off the level still advances, without sound.
					if (GameData.effectOn) {
						if (levelCompleted) {
							levelCompleted = false;
							if (mediaPlayer != null)
								mediaPlayer.release();
							// MediaPlayer.create() returns null when the sound cannot be prepared,
							// hence the check before start().
							mediaPlayer = MediaPlayer.create(
									Puzzle8Main.this, GameData.sounds[soundIndex]);
							soundIndex++;
							if (soundIndex == GameData.sounds.length)
								soundIndex = 0;
							if (mediaPlayer != null) {
								mediaPlayer.start();
							}
							nextLevel();
						}
					} else if (levelCompleted) {
						levelCompleted = false;
						nextLevel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			timer.setInterval(500);
			timer.start();
			// The dialog holds one ImageView; tapping it dismisses the dialog.
			dialog = new Dialog(Puzzle8Main.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(GameData.dialogLayout);
			dialogImage = (ImageView) dialog.findViewById(GameData.dialogImage);
			dialogImage.setOnClickListener(v -> {
				dialog.dismiss();
				dialogImage.destroyDrawingCache();
			});
		} catch (NullPointerException npe) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		try {
			// Order matters here. initViews() sets displayMetrics and menuButton, and setMenuButton()
			// stores menuButton, before puzzleView.init() reads both. Without the stored view,
			// init() does nothing.
			initViews();
			setPuzzleView(puzzleView);
			setMenuButton(menuButton);
			puzzleView.init();
		} catch (OutOfMemoryError oome) {
			try {
				System.gc();
				try {
					initViews();
					setPuzzleView(puzzleView);
					setMenuButton(menuButton);
					puzzleView.init();
				} catch (OutOfMemoryError oome2) {
					setResult(RESULT_OK);
					finish();
				}
			} catch (NullPointerException e) {
				setResult(RESULT_OK);
				finish();
				return;
			}
		} catch (Exception e) {

			try {
				setResult(RESULT_OK);
				finish();
			} catch (NullPointerException nl) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// maxLevel is saved first; a NullPointerException anywhere in this block is swallowed
			// and skips the steps after it.
			GameData.editor.putInt("Puzzle8LastOpenLevel", maxLevel);
			GameData.editor.commit();
			if (mediaPlayer != null)
				mediaPlayer.release();
			if (puzzleView != null)
				puzzleView.release();
			puzzleView = null;
			System.gc();
		} catch (NullPointerException npe) {
		}
	}

	public void setMenuButton(View view) {
		currentMenuButton.set(view);
	}

	@Override
	public void onInitializationComplete() {
		UnityAdsHelper.loadAd();
	}

	@Override
	public void onInitializationFailed(
			UnityAds.UnityAdsInitializationError error, String message) {
		Log.e("UnityAdsExample",
				"Unity Ads initialization failed with error: [" + error + "] "
						+ message);
	}

	/**
	 * Back shows an ad and then leaves through closeActivity(), so the result is set and the
	 * references are cleared.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UnityAdsHelper.showAd(Puzzle8Main.this);
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Stopping the poll here means a raised levelCompleted flag waits until onResume() starts
		// the poll again.
		super.onPause();
		if (timer != null)
			timer.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the menu button background that clearHighlight() removes.
		if (menuButton != null)
			menuButton.setBackgroundResource(GameData.menuBackground);
		if (timer != null)
			timer.start();
	}
}
