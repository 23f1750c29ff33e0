package com.bradezo.gamespack.halloween_attack;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.bradezo.gamespack.levels;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import common.GameData;
import common.LayoutIds;
import support.ScreenMetrics;
import support.UnityAdsHelper;

import java.util.Random;

/**
 * The entry point for the game
 * 
 */
public class HalloweenAttackMain extends Activity implements IUnityAdsInitializationListener {

	// Variables
	public static int topOffset = 0;															// Game play area top offset

	// Images
	public static Bitmap[] largeBitmaps;														// Large zombie images
	public static Bitmap[] smallBitmaps;														// Small zombie images
	public static Paint paint;																	// Zombie paint

	public static int cellSize;																	// Cell size

	public static int enemyCount;																// Number of zombies left to kill
	public static int gridSize;																	// Grid size
	public static int stepLimit;																// Maximum number of user clicks allowed
	public static int stepsUsed;																// Clicks used so far
	public static int textY;																	// Text vertical position
	public static Paint textPaint;																// Text paint

	public static int level;																	// Current level
	public static int maxLevel;																	// Maximum available level

	static Random random;	  																	// Random number generator

	// This is the level configuration table. Each entry holds the number of
	// enemies, the grid size and the maximum number of user clicks.
	public static int[][] levelTable =
	{
			{ 20, 10, 9 },
			{ 21, 10, 9 },
			{ 22, 10, 9 },
			{ 23, 10, 9 },
			{ 24, 10, 9 },
			{ 25, 10, 9 },
			{ 26, 10, 9 },
			{ 27, 10, 9 },
			{ 28, 10, 9 },
			{ 29, 10, 9 },
			{ 30, 10, 9 },
			{ 31, 10, 9 },
			{ 32, 10, 9 },
			{ 33, 10, 9 },
			{ 34, 10, 9 },
			{ 35, 10, 9 },
			{ 36, 10, 9 },
			{ 37, 10, 9 },
			{ 38, 10, 9 },
			{ 39, 10, 9 },
			{ 40, 10, 9 },
			{ 20, 9, 9 },
			{ 21, 9, 9 },
			{ 22, 9, 9 },
			{ 23, 9, 9 },
			{ 24, 9, 9 },
			{ 25, 9, 9 },
			{ 26, 9, 9 },
			{ 27, 9, 9 },
			{ 28, 9, 9 },
			{ 29, 9, 9 },
			{ 30, 9, 9 },
			{ 31, 9, 9 },
			{ 32, 9, 9 },
			{ 33, 9, 9 },
			{ 34, 9, 9 },
			{ 35, 9, 9 },
			{ 36, 9, 9 },
			{ 37, 9, 9 },
			{ 38, 9, 9 },
			{ 39, 9, 9 },
			{ 40, 9, 9 },
			{ 20, 8, 9 },
			{ 21, 8, 9 },
			{ 22, 8, 9 },
			{ 23, 8, 9 },
			{ 24, 8, 9 },
			{ 25, 8, 9 },
			{ 26, 8, 9 },
			{ 27, 8, 9 },
			{ 28, 8, 9 },
			{ 29, 8, 9 },
			{ 30, 8, 9 },
			{ 31, 8, 9 },
			{ 32, 8, 9 },
			{ 33, 8, 9 },
			{ 34, 8, 9 },
			{ 35, 8, 9 },
			{ 36, 8, 9 },
			{ 37, 8, 9 },
			{ 38, 8, 9 },
			{ 39, 8, 9 },
			{ 40, 8, 9 },
			{ 20, 7, 9 },
			{ 21, 7, 9 },
			{ 22, 7, 9 },
			{ 23, 7, 9 },
			{ 24, 7, 9 },
			{ 25, 7, 9 },
			{ 26, 7, 9 },
			{ 27, 7, 9 },
			{ 28, 7, 9 },
			{ 29, 7, 9 },
			{ 30, 7, 9 },
			{ 31, 7, 9 },
			{ 32, 7, 9 },
			{ 33, 7, 9 },
			{ 34, 7, 9 },
			{ 35, 7, 9 },
			{ 36, 7, 9 },
			{ 37, 7, 9 },
			{ 38, 7, 9 },
			{ 39, 7, 9 },
			{ 40, 7, 9 },
			{ 20, 6, 9 },
			{ 21, 6, 9 },
			{ 22, 6, 9 },
			{ 23, 6, 9 },
			{ 24, 6, 9 },
			{ 25, 6, 9 },
			{ 26, 6, 9 },
			{ 27, 6, 9 },
			{ 28, 6, 9 },
			{ 29, 6, 9 },
			{ 30, 6, 9 },
			{ 31, 6, 9 },
			{ 32, 6, 9 },
			{ 33, 6, 9 },
			{ 34, 6, 9 },
			{ 35, 6, 9 },
			{ 36, 6, 9 },
			{ 37, 6, 9 },
			{ 38, 6, 9 },
			{ 39, 6, 9 },
			{ 40, 6, 9 },
			{ 20, 5, 9 },
			{ 21, 5, 9 },
			{ 22, 5, 9 },
			{ 23, 5, 9 },
			{ 24, 5, 9 },
			{ 25, 5, 9 },
			{ 26, 5, 9 },
			{ 27, 5, 9 },
			{ 28, 5, 9 },
			{ 29, 5, 9 },
			{ 30, 5, 9 },
			{ 31, 5, 9 },
			{ 32, 5, 9 },
			{ 33, 5, 9 },
			{ 34, 5, 9 },
			{ 35, 5, 9 },
			{ 36, 5, 9 },
			{ 37, 5, 9 },
			{ 38, 5, 9 },
			{ 39, 5, 9 },
			{ 40, 5, 9 },
			{ 20, 4, 9 },
			{ 21, 4, 9 },
			{ 22, 4, 9 },
			{ 23, 4, 9 },
			{ 24, 4, 9 },
			{ 25, 4, 9 },
			{ 26, 4, 9 },
			{ 27, 4, 9 },
			{ 28, 4, 9 },
			{ 29, 4, 9 },
			{ 30, 4, 9 },
			{ 31, 4, 9 },
			{ 32, 4, 9 },
			{ 33, 4, 9 },
			{ 34, 4, 9 },
			{ 35, 4, 9 },
			{ 36, 4, 9 },
			{ 37, 4, 9 },
			{ 38, 4, 9 },
			{ 39, 4, 9 },
			{ 40, 4, 9 }
	};
	
	static volatile int enemyColumn = 0;														// Enemy count index
	static volatile int gridColumn = 1;															// Grid size index
	static volatile int stepColumn = 2;															// Maximum clicks index

	/**
	 * Reset the level to it's beginning state
	 */
	public static void resetLevel()
	{
		// Level stays within levelTable, which has 147 rows (0 to 146); nextLevel keeps it on the
		// last row.
		enemyCount = levelTable[level][enemyColumn];											// The enemy count

		stepLimit = levelTable[level][stepColumn];												// The click limit
		stepsUsed = 0;

		// Set the grid size
		if(ScreenMetrics.getMetrics().widthPixels > 480)
			gridSize = levelTable[level][gridColumn]*2;
		else
			gridSize = levelTable[level][gridColumn];

		// The stop call sleeps for one second before returning, so every level reset pauses the
		// calling thread for that long.
		HalloweenAttackView.stopGame();															// Stop the game
		HalloweenAttackView.startGame();														// Start the game
	}

	/**
	 * Advances the level. Resets the level to it's beginning state
	 */
	public static void nextLevel()
	{
		// The last level is played again once it is cleared.
		if(level < levelTable.length - 1)
			level++;

		// If the player has reached a new level, record it as the highest level
		if(level > maxLevel)
		{
			maxLevel = level;
			// Set only when a new highest level is reached, so the level list is refreshed once
			// per newly unlocked level.
			levels.refreshPending = true;
		}

		resetLevel();
	}

	private void initLayout()
	{
		setContentView(LayoutIds.attackLayout);

		topOffset = 0;
	}

	/**
	 * Cleanly exit the game
	 */
	@Override
	public void onBackPressed()
	{
		HalloweenAttackView.stopGame();															// Stop the game 
		HalloweenAttackView.release();
		super.onBackPressed();
	}

	/**
	 * Create the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// Call the parent class
			super.onCreate(savedInstanceState);

			// Orientation and window features are set before setContentView, because title removal
			// must be requested before content is added.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);										// Remove the title bar
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			random = new Random();

	        initLayout();

			largeBitmaps = new Bitmap[GameData.resourceIds.size()];									// Need to load all images
			smallBitmaps = new Bitmap[GameData.resourceIds.size()];	

			// Cell size grows only in whole multiples of 64: a width of 1080 gives 1080/480 = 2,
			// so 128 pixels, and 959 still gives 64.
			if(ScreenMetrics.getMetrics().widthPixels > 480)
				cellSize = (ScreenMetrics.getMetrics().widthPixels/480) * 64;						// Set cell size relative to screen size
			else
				cellSize = 64;

			for(int i = 0; i < GameData.resourceIds.size(); i++)
			{
				// Each image is decoded twice, once per scaled size; both arrays share the index
				// order of GameData.resourceIds, which sprites rely on through imageIndex.
				largeBitmaps[i] = Bitmap.createScaledBitmap
						(
								BitmapFactory.decodeResource
								(
										getResources(),
										GameData.resourceIds.get(i)
								),
								cellSize, cellSize, true
						);

				// Small images are a quarter of the cell, so 16 pixels at the default 64-pixel
				// cell size.
				smallBitmaps[i] = Bitmap.createScaledBitmap
							(
								BitmapFactory.decodeResource
								(
									getResources(),
									GameData.resourceIds.get(i)
								),
								cellSize/4, cellSize/4, true
							);
			}

			paint = new Paint();																// Prepare the graphics

			// Text baseline and text size both scale 25 by screen density, so a density of 2.0
			// gives 50 pixels.
			textY = (int)(25 * ScreenMetrics.loadMetrics(getWindowManager()).density);			// Set text size relative to screen density
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
			textPaint.setColor(Color.RED);

			// These values are read for the level currently held in the static field, which
			// persists across activity instances in the same process.
			enemyCount = levelTable[level][enemyColumn];										// The enemy count

			stepLimit = levelTable[level][stepColumn];											// The click limit

			// Set the grid size
			if(ScreenMetrics.getMetrics().widthPixels > 480)
				gridSize = levelTable[level][gridColumn]*2;
			else
				gridSize = levelTable[level][gridColumn];
			
			stepsUsed = 0;
		}
		catch(NullPointerException e)
		{
			// Display the stack trace and exit
			e.printStackTrace();
			// Only a NullPointerException is caught; any other failure during setup propagates.
			finish();
		}
	}

	/**
	 * Prepare the activity for deletion
	 */
	@Override
	public void onDestroy()
	{
		try
		{
			// Stop the image drawing thread
			super.onDestroy();
			// The super call runs first and the game thread is stopped afterwards, so drawing may
			// continue briefly during teardown.
			HalloweenAttackView.stopGame();
			
			// Delete all objects referenced
			textPaint = null;
			paint = null;
			HalloweenAttackView.release();
			
			// Save the current level
			GameData.editor.putInt("AttackLastOpenLevel", maxLevel);
			GameData.editor.commit();
			
			System.gc();
		}
		catch(RuntimeException e)
		{
			// Display the stack trace
			e.printStackTrace();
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
		// An ad is requested on every back key press before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Try to show the ad when user click on back button
			UnityAdsHelper.showAd(this);
		}

		return super.onKeyDown(keyCode, event);
	}
}
