/*
 * Runs the pumpkin-decorating screen. onCreate sets up a fullscreen portrait window, fills static
 * lists of drawable ids by probing numbered resource names, and binds the buttons. It also scales
 * the editing icons to the button height and publishes the button and drawing view through static
 * holders that PumpkinView reads. Each part button stores its kind in currentKind and opens the
 * choose_book activity; PumpkinView later reads currentKind and the id lists to decide what to
 * add. Sharing renders the view's items into an off-screen bitmap, writes it as a PNG under
 * external storage and passes a FileProvider URI to a send chooser. Much of this state is static
 * and shared with PumpkinView, so initLists and bindViews must have run before the view is laid
 * out, drawn or touched.
 */
package com.bradezo.gamespack.pumpkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bradezo.gamespack.choose_book;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import support.UnityAdsHelper;
import support.GameConfig;
import support.ScreenMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import common.DrawableIds;
import common.GameData;
import common.LayoutIds;
import common.StringRes;
import common.ViewIds;

public class PumpkinMain extends Activity implements IUnityAdsInitializationListener {

	// cache controllers, views, listeners and graphics
	public PumpkinView pumpkinView;
	public Button pumpkinButton;
	public Button shareButton;

    static Random random;

	/**
	 * Blocks a second share until the activity resumes. It is set only after a file URI has been
	 * built, and onResume clears it.
	 */
	boolean shareInProgress;

	Configuration configuration;

	private void setupLayout() 
	{
        setContentView(LayoutIds.pumpkin_main);
		// With mode 0, PumpkinView subtracts nothing extra from its height and places the rotate,
		// front and delete bar two icon heights above the bottom of the view.
		layoutMode = 0;
	}

	/**
	 * Kinds of parts the user can place. The chosen one is kept in currentKind and also stored in
	 * each sprite.
	 */
	public enum ItemKind 
	{
		pumpkin, rot, nos, glaza
	}
	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Switch to full screen and portrait orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A window feature must be requested before setContentView, which runs later inside
		// bindViews.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		random = new Random();
		highlightColor = Color.RED;

		configuration = this.getResources().getConfiguration();
		System.gc();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Used for the snapshot size and, in PumpkinView, for scaling a pumpkin to the screen
		// width and for the view height.
		displayMetrics = ScreenMetrics.loadMetrics(getWindowManager());
		currentKind = PumpkinMain.ItemKind.pumpkin;
		// The lists must be filled before any part button is clicked, because the click handlers
		// check their sizes.
		initLists();

		// Setup the window
		bindViews();
		// A ThreadLocal gives a value back only to the thread that set it, so PumpkinView can read
		// these holders only on the UI thread that ran onCreate.
		setActiveButton(pumpkinButton);
		setActiveView(pumpkinView);
		// PumpkinView decodes the pumpkin, nos and glaza drawables through this context.
		pumpkinView.setContext(this);
	}

	@Override
	public void onDestroy() {

		// Shows an ad through the helper as the activity goes away. Nulling pumpkinButton
		// afterwards makes captureSnapshot do nothing from then on.
		UnityAdsHelper.showAd(this);
		pumpkinButton = null;
		rotButton = null;
		nosButton = null;
		glazaButton = null;
		shareButton = null;
		pumpkinView = null;

		super.onDestroy();
	}

	@Override
	public void onInitializationComplete() {
		// Starts loading an ad once Unity Ads reports that its initialization has finished.
		UnityAdsHelper.loadAd();
	}

	@Override
	public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
		Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + unityAdsInitializationError + "] " + s);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of finishing at once. Returning true consumes the key
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {

		super.onResume();
		// Coming back from the share chooser re-enables sharing.
		shareInProgress = false;
	}

	static public DisplayMetrics	displayMetrics;

	/**
	 * Editing icons, decoded and scaled to iconSize squares in bindViews, which PumpkinView draws
	 * around the selected item.
	 */
	static public	Bitmap		resizeHandleIcon	= null;

	static public	Bitmap		rotateLeftIcon		= null;

	static public	Bitmap		rotateRightIcon		= null;

	static public	Bitmap		bringToFrontIcon	= null;

	static public	Bitmap		deleteIcon			= null;

	/**
	 * Drawable ids found by loadPumpkinIds: index i holds "pumpkin" plus (i + 1), and the pressed
	 * list has its matching entry at the same index.
	 */
	static public List<Integer> pumpkinIds			= null;

	static public	List<Integer> rotIds			= null;

	static public	List<Integer> nosIds			= null;

	static public	List<Integer> glazaIds			= null;

	/**
	 * The pressed lists stay parallel to the normal lists. An entry is 0 when no "pr_" drawable
	 * exists, because only a missing normal name ends the scan.
	 */
	static public	List<Integer> pumpkinPressedIds	= null;

	static public	List<Integer> rotPressedIds		= null;

	static public	List<Integer> nosPressedIds		= null;

	static public	List<Integer> glazaPressedIds	= null;


	/**
	 * Set by openBook and by PumpkinView when a touch selects an item. PumpkinView.addItem uses it
	 * to pick the id list.
	 */
	static public	PumpkinMain.ItemKind	currentKind	= null;

	// holders through which PumpkinView reaches the button and the view
	static public final ThreadLocal buttonHolder = new ThreadLocal();
	static public final ThreadLocal viewHolder = new ThreadLocal();
	/**
	 * Full path of the last PNG that saveImage tried to write. It is null after a failed write.
	 */
	static public String		savedImagePath;

	static public int 		layoutMode;

	static public int highlightColor;

	/**
	 * Starts at 64 and is replaced in bindViews by the pumpkin button's layout height. That height
	 * must be a positive pixel size, because createScaledBitmap rejects a width or height of 0 or
	 * less.
	 */
	static public int			iconSize			= 64;

	/**
	 * Off-screen copy of the items that captureSnapshot makes for saveImage. Each capture replaces
	 * it.
	 */
	static Bitmap snapshot;

	private Button rotButton;

	private Button nosButton;

	private Button glazaButton;

	private void initLists() 
	{
        // The lists are static and outlive the activity, so new lists are made on each onCreate
        // rather than appending duplicate ids to the old ones.
        pumpkinIds = new ArrayList<Integer>();
        rotIds = new ArrayList<Integer>();
        nosIds = new ArrayList<Integer>();
        glazaIds = new ArrayList<Integer>();

        pumpkinPressedIds = new ArrayList<Integer>();
        rotPressedIds = new ArrayList<Integer>();
        nosPressedIds = new ArrayList<Integer>();
        glazaPressedIds = new ArrayList<Integer>();

		loadPumpkinIds();
		loadNosIds();
		loadGlazaIds();
		loadRotIds();
	}

	private void loadPumpkinIds()
	{
		// Probes pumpkin1, pumpkin2 and so on until getIdentifier returns 0 for a missing name.
		// With pumpkin1 to pumpkin3 present, 3 ids are added and the scan stops at pumpkin4. A gap
		// such as a missing pumpkin2 hides every later number.
		for (int i = 1; ; i++)
		{
			int resId = getResources().getIdentifier("pumpkin" + i, "drawable", getPackageName());
			if (resId == 0) break;
			pumpkinIds.add(resId);

			resId = getResources().getIdentifier("pr_pumpkin" + i, "drawable", getPackageName());
			// Added even when it is 0, so the pressed list stays index-aligned with pumpkinIds.
			pumpkinPressedIds.add(resId);
		}
	}
	private void loadRotIds()
	{
		// Same probe as loadPumpkinIds, over rot1, rot2 and so on, stopping at the first missing
		// name.
		for (int i = 1; ; i++)
		{
			int resId = getResources().getIdentifier("rot" + i, "drawable", getPackageName());
			if (resId == 0) break;
			rotIds.add(resId);

			resId = getResources().getIdentifier("pr_rot" + i, "drawable", getPackageName());
			rotPressedIds.add(resId);
		}
	}
	private void loadNosIds()
	{
		// Same probe over nos1, nos2 and so on. The pressed ids come from "pr_nos" names.
		for (int i = 1; ; i++)
		{
			int resId = getResources().getIdentifier("nos" + i, "drawable", getPackageName());
			if (resId == 0) break;
			nosIds.add(resId);

			resId = getResources().getIdentifier("pr_nos" + i, "drawable", getPackageName());
			nosPressedIds.add(resId);
		}
	}

	private void loadGlazaIds()
	{
		// Same probe over glaza1, glaza2 and so on. The pressed ids come from "pr_glaza" names.
		for (int i = 1; ; i++)
		{
			int resId = getResources().getIdentifier("glaza" + i, "drawable", getPackageName());
			if (resId == 0) break;

			glazaIds.add(resId);

			resId = getResources().getIdentifier("pr_glaza" + i, "drawable", getPackageName());
			glazaPressedIds.add(resId);
		}
	}

	private void openBook(PumpkinMain.ItemKind kind, View view) 
	{
		// Recorded before the chooser starts, so that PumpkinView.addItem loads from the list
		// matching the button that was pressed.
		currentKind = kind;

		Intent myIntent = new Intent(view.getContext(), choose_book.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
	}

    public void setActiveButton(Button button) 
	{
        buttonHolder.set(button);
    }

    public void setActiveView(PumpkinView view) 
	{
        viewHolder.set(view);
    }

	private void bindViews() 
	{
		// The layout must be set before any findViewById call, or every lookup returns null.
		setupLayout();
		pumpkinView = findViewById(ViewIds.pumpkin_view);
		pumpkinButton = findViewById(ViewIds.pumpkin_button);
		rotButton = findViewById(ViewIds.rot_button);
		nosButton = findViewById(ViewIds.nos_button);
		glazaButton = findViewById(ViewIds.glaza_button);
		shareButton = findViewById(ViewIds.share_button);
		pumpkinButton.setBackgroundResource(GameData.pumpkin_button_bg);
		rotButton.setBackgroundResource(GameData.rot_button_bg);
		nosButton.setBackgroundResource(GameData.nos_button_bg);
		glazaButton.setBackgroundResource(GameData.glaza_button_bg);
		shareButton.setBackgroundResource(DrawableIds.share_button_bg);
		// Every editing icon is scaled to this height, and PumpkinView spaces its bottom bar by
		// it.
		iconSize = pumpkinButton.getLayoutParams().height;
		resizeHandleIcon = BitmapFactory.decodeResource(getResources(),GameData.resize_handle);
		resizeHandleIcon = Bitmap.createScaledBitmap(resizeHandleIcon, iconSize,iconSize, true);
		rotateLeftIcon = BitmapFactory.decodeResource(getResources(),GameData.rotate_left);
		rotateLeftIcon = Bitmap.createScaledBitmap(rotateLeftIcon, iconSize,iconSize, true);
		rotateRightIcon = BitmapFactory.decodeResource(getResources(),GameData.rotate_right);
		rotateRightIcon = Bitmap.createScaledBitmap(rotateRightIcon, iconSize,iconSize, true);
		bringToFrontIcon = BitmapFactory.decodeResource(getResources(),GameData.bring_to_front);
		bringToFrontIcon = Bitmap.createScaledBitmap(bringToFrontIcon, iconSize,iconSize, true);
		deleteIcon = BitmapFactory.decodeResource(getResources(),GameData.delete_item);
		deleteIcon = Bitmap.createScaledBitmap(deleteIcon, iconSize, iconSize,true);

		pumpkinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each part button ignores clicks when no drawables of its kind were found, so the
				// chooser is never opened for an empty list.
				if(pumpkinIds.size() != 0) {

				openBook(PumpkinMain.ItemKind.pumpkin, view);
				}
			}
		});
		rotButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(rotIds.size() != 0)
				openBook(PumpkinMain.ItemKind.rot, view);
			}
		});
		nosButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(nosIds.size() != 0)
				openBook(PumpkinMain.ItemKind.nos, view);
			}
		});
		glazaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(glazaIds.size() != 0)
				openBook(PumpkinMain.ItemKind.glaza, view);
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				shareImage();
			}
		});
	}

	public void shareImage()
	{
		if (!shareInProgress) 
		{
			// Saving silently writes the file and sets savedImagePath, which the next lines depend
			// on; a failed write clears it, and nothing is shared.
			saveImage("HalloweenDress", true);
			if (savedImagePath == null)
				return;
			File file = new File(savedImagePath);
			// The authority is the application id plus ".provider" and has to match a FileProvider
			// declared for the app. The file must also lie in a path that provider exposes, or
			// getUriForFile throws.
			Uri uri = FileProvider.getUriForFile(this,GameConfig.applicationId + ".provider", file);
			shareInProgress = true;
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			// The chooser is opened with an empty title.
			startActivity(Intent.createChooser(share, ""));
		}
	}

	public void showExitDialog() 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(getString(StringRes.exit_question));
		alertDialog.setPositiveButton(getString(StringRes.yes),
			(dialog, which) -> finish());
		alertDialog.setNegativeButton(getString(StringRes.no),
			(dialog, which) -> { });
		alertDialog.create().show();
	}

	void captureSnapshot() 
	{
		if (pumpkinButton != null) 
		{
			ViewGroup.LayoutParams layoutParams = pumpkinButton.getLayoutParams();
			// The bitmap spans the full screen width and the screen height minus the button
			// height. For example, a 1920-pixel screen with 160-pixel buttons gives a
			// 1760-pixel-tall snapshot.
			int height = displayMetrics.heightPixels - layoutParams.height;
			snapshot = Bitmap.createBitmap(displayMetrics.widthPixels,height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(snapshot);
			// With editor false, only the item bitmaps are drawn, without selection frames or
			// handle icons.
			pumpkinView.drawItems(canvas, false);
		}
	}

	/**
	 * Saves the currently displayed canvas as a png image in the external file
	 * system
	 */
	public void saveImage(String filename, boolean silent) 
	{
		String filepath = Environment.getExternalStorageDirectory().getPath() + "/" + "HalloweenDress";
		File file = new File(filepath);
		// mkdirs creates the folder on first use and leaves an existing folder alone.
		file.mkdirs();
		FileOutputStream fileStream;
		long currentTimeMillis = System.currentTimeMillis();
		try {
			// The millisecond suffix gives each save its own file name rather than overwriting the
			// previous image.
			filename = filename + currentTimeMillis;
			// The path is recorded before the write so that shareImage can read it; the catch
			// below resets it if writing fails.
			savedImagePath = file + "/" + filename + ".png";
			fileStream = new FileOutputStream(file + "/" + filename + ".png");
			try {
				captureSnapshot();
				// PNG is lossless, so the quality argument of 100 has no effect. A write that fails,
				// as on a full disk, makes compress return false.
				if (!snapshot.compress(Bitmap.CompressFormat.PNG, 100, fileStream))
					throw new IOException("The image was not written");
				fileStream.flush();
			} finally {
				// The stream is closed even when compress fails or throws.
				fileStream.close();
			}

			// Silent saves, as used by shareImage, skip the toast and the media broadcast.
			if (!silent) {
				Toast toast = Toast.makeText(getBaseContext(),
						getString(StringRes.image_saved), Toast.LENGTH_SHORT);
				toast.show();

				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
			}
		} catch (IOException e) {
			// There was an error: no image is left to share
			e.printStackTrace();
			savedImagePath = null;
		}
	}

}
