/*
 * Runs one screen of a dot game. onCreate restores the saved sound group and dot count, scales
 * three bitmap sets into static DotView arrays, and starts a 500 ms redraw timer before it binds
 * the views. Four square buttons step a level index through GameData.levelList, pick a dot count,
 * or pick a sound group. Each level change reloads the picture and requests an ad. The activity
 * pauses and resumes the timer with its lifecycle, and onDestroy frees the bitmaps.
 */
package com.bradezo.gamespack.dot_game;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import support.RepeatingTask;
import support.ScreenMetrics;
import support.UnityAdsHelper;

import java.util.Random;

import common.GameData;
import common.DialogStrings;
import common.DrawableIds;
import common.ViewIds;
import common.LayoutIds;
import common.StringRes;

/**
 * Of the Unity Ads callbacks, a completed initialization loads an ad and a failed one is only
 * logged.
 */
public class DotMain extends Activity implements IUnityAdsInitializationListener {
	/**
	 * Created in onCreate as a blue 7 px stroke and set to null in onDestroy.
	 */
	public static Paint linePaint;

	public static int moves;
	/**
	 * Starts at 0 in every onCreate and is kept between 0 and GameData.levelList.size() - 1 by the
	 * two step buttons; only the dot count is saved, not this index.
	 */
	public static int levelIndex;
	/**
	 * Both cell sizes are one eighteenth of the screen height, so cells are square; for example
	 * 1920 px gives 106 px.
	 */
	public static int cellHeight;
	public static int cellWidth;
	static Random random;
	static DisplayMetrics displayMetrics;

	/**
	 * Set while the language dialog is showing so a second tap cannot open another; a pick or a
	 * cancel clears it.
	 */
	boolean languageDialogOpen = false;
	int language;
	View languageButton;
	DotView dotView;
	View levelButton;
	View increaseButton;
	View decreaseButton;
	Configuration configuration;
	RepeatingTask timer;
	public static boolean firstTick = true;
	public static boolean hintShown = true;

	/**
	 * Must run before any findViewById call in bindViews, because the layout has to be inflated
	 * first; it also resets the move count to 0.
	 */
	private void setupContentView() {
		setContentView(LayoutIds.dotGame);
		moves = 0;
	}

	/**
	 * On OutOfMemoryError it asks for a collection and retries once; if the retry fails too, the
	 * error is swallowed and the board is not reloaded.
	 */
	private void refreshBoard() {
		try {
			if (dotView != null) {
				dotView.loadPicture(increaseButton);
			}
		}
		catch (OutOfMemoryError e) {
			try {
				System.gc();
				dotView.loadPicture(increaseButton);
			}
			catch (OutOfMemoryError ignored) 
			{}
		}
	}

	/**
	 * Zeigt Dialog zur Auswahl der Spiel-Stufe an.
	 */
	private void showLevelDialog() {
		new AlertDialog.Builder(this).setTitle(StringRes.levelTitle)
				.setItems(DialogStrings.levelItems, (dialog, which) -> {
					// Maps list index 0, 1 and 2 to 10, 15 and 20 dots; any other index leaves
					// dotCount as it is but is still saved.
					switch (which) {
						case 0:
							DotView.dotCount = 10;
							break;
						case 1:
							DotView.dotCount = 15;
							break;
						case 2:
							DotView.dotCount = 20;
							break;
					}
					// Written under the same "Level" key that onCreate reads, and committed
					// synchronously before the redraw.
					GameData.editor.putInt("Level", which);
					GameData.editor.commit();

					updateScreen();
					if (dotView != null) {
						dotView.invalidate();
					}
				}).show();
	}

	/**
	 * Przypisuje przyciskom odpowiednie dzialania
	 */
	private void bindViews() {
		setupContentView();
		dotView = findViewById(ViewIds.dotView);
		decreaseButton = findViewById(ViewIds.decreaseButton);
		increaseButton = findViewById(ViewIds.increaseButton);
		levelButton = findViewById(ViewIds.levelButton);
		languageButton = findViewById(ViewIds.languageButton);

		// Each button is made square at one eighth of the screen width, for example 1080 px gives
		// 135 px; displayMetrics is loaded in onCreate before bindViews is called.
		ViewGroup.LayoutParams params = decreaseButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / 8;;
		params.height = displayMetrics.widthPixels / 8;
		params = increaseButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / 8;;
		params.height = displayMetrics.widthPixels / 8;
		params = levelButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / 8;;
		params.height = displayMetrics.widthPixels / 8;
		params = languageButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / 8;
		params.height = displayMetrics.widthPixels / 8;

		if (decreaseButton != null) {
			decreaseButton.setBackgroundResource(DrawableIds.decreaseIcon);
		}
		if (increaseButton != null) {
			increaseButton.setBackgroundResource(DrawableIds.increaseIcon);
		}
		if (levelButton != null) {
			levelButton.setBackgroundResource(DrawableIds.levelIcon);
		}
		if (languageButton != null) {
			languageButton.setBackgroundResource(DrawableIds.languageIcon);
		}

		decreaseButton.setOnClickListener(v -> {
			// At index 0 the click does nothing, so no reload and no ad request happen.
			if (levelIndex - 1 >= 0) {
				levelIndex--;
				updateScreen();
				if (dotView != null) {
					dotView.invalidate();
				}
			}
		});

		levelButton.setOnClickListener(v -> showLevelDialog());

		languageButton.setOnClickListener(v -> showLanguageDialog());

		increaseButton.setOnClickListener(v -> {
			try {
				// With three levels the index can rise to 2 at most; a NullPointerException from
				// the list or the reload is printed instead of ending the activity.
				if (levelIndex + 1 < GameData.levelList.size()) {
					levelIndex++;

					updateScreen();
					if (dotView != null) {
						dotView.invalidate();
					}
				}
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Zeigt Dialog zur Auswahl der Sprache an
	 */
	void showLanguageDialog() {
		if (!languageDialogOpen) {
			languageDialogOpen = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setItems(DialogStrings.languageItems, (dialog, item) -> {
				// The chosen index is applied at once and saved under "Language", which onCreate
				// reads back with a default of 0.
				DotView.selectSoundGroup(item);

				GameData.editor.putInt("Language", item);
				GameData.editor.commit();

				languageDialogOpen = false;
			});
			builder.setOnCancelListener(dialog -> languageDialogOpen = false);

			builder.show();
		}
	}

	public void updateScreen() {
		refreshBoard();
		UnityAdsHelper.showAd(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Locks the screen to portrait under sensor control and makes the volume keys change
			// the music stream.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			random = new Random();
			configuration = getResources().getConfiguration();

			System.gc();
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			language = GameData.preferences.getInt("Language", 0);
			DotView.selectSoundGroup(language);

			// With no saved level the default is 2, which gives 20 dots.
			switch (GameData.preferences.getInt("Level", 2)) {
				case 0:
					DotView.dotCount = 10;
					break;
				case 1:
					DotView.dotCount = 15;
					break;
				case 2:
					DotView.dotCount = 20;
					break;
			}
			levelIndex = 0;

			// Ticks every 500 ms; the first tick only clears firstTick, and any exception inside a
			// tick is caught so that none leaves the callback.
			timer = new RepeatingTask(500, () -> {
				try {
					if (firstTick) {
						firstTick = false;
						return;
					}
					// Invalidation happens only when hintShown is false; it is set true here
					// and must be cleared elsewhere, otherwise the timer stops redrawing.
					if (!hintShown) {
						hintShown = true;
						dotView.invalidate();
					}
				}
				catch (Exception ignored) {}
			});

			timer.setInterval(500);
			timer.start();
			linePaint = new Paint();
			linePaint.setColor(Color.BLUE);
			linePaint.setStrokeWidth(7);
			// All three arrays are sized from dotImageIds, and the loop below reads
			// visitedDotImageIds and hintImageIds at the same index, so those two lists need at
			// least as many entries.
			DotView.dotImages = new Bitmap[GameData.dotImageIds.size()];
			DotView.visitedDotImages = new Bitmap[GameData.dotImageIds.size()];
			DotView.hintBitmaps = new Bitmap[GameData.dotImageIds.size()];

			displayMetrics = ScreenMetrics.loadMetrics(getWindowManager());
			cellWidth = cellHeight = (displayMetrics.heightPixels / 18);
			for (int i = 0; i < GameData.dotImageIds.size(); i++) {
				DotView.dotImages[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), GameData.dotImageIds.get(i)),
                        cellWidth,
						cellHeight, true);
				DotView.visitedDotImages[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                        GameData.visitedDotImageIds.get(i)),
						cellWidth, cellHeight, true);
				DotView.hintBitmaps[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                        GameData.hintImageIds.get(i)),
						cellWidth, cellHeight, true);
			}

			// Runs after displayMetrics and the bitmaps exist, because bindViews sizes the buttons
			// from the metrics.
			bindViews();
			refreshBoard();
		}
		catch (NullPointerException | OutOfMemoryError e) {
			// A NullPointerException or OutOfMemoryError anywhere in setup ends the activity with
			// RESULT_OK instead of crashing.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		UnityAdsHelper.showAd(this);
		setResult(Activity.RESULT_OK);
		decreaseButton = null;
		increaseButton = null;
		levelButton = null;
		languageButton = null;

		super.onDestroy();
		try {

			linePaint = null;

			// Recycles each scaled bitmap and clears its slot; a NullPointerException, for example
			// from arrays never built because onCreate stopped early, is caught and skips the rest
			// of this cleanup.
			for (int i = 0; i < GameData.dotImageIds.size(); i++) {
				DotView.dotImages[i].recycle();
				DotView.dotImages[i] = null;
				DotView.visitedDotImages[i].recycle();
				DotView.visitedDotImages[i] = null;
				DotView.hintBitmaps[i].recycle();
				DotView.hintBitmaps[i] = null;
			}
			DotView.dotImages = null;
			DotView.visitedDotImages = null;
			DotView.hintBitmaps = null;
			dotView.release();
			dotView = null;

			System.gc();
		}
		catch (NullPointerException e) {
			// Ignorieren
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
	public void onPause() {
		// The null check covers an onCreate that stopped before the timer was created; onResume
		// restarts the timer the same way.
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
