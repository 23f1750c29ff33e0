package com.bradezo.gamespack.mahjong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Random;

import common.GameData;
import common.StringRes;

/**
 * <p>Utility methods.</p>
 */
public abstract class MahjongUtils {

	/**
	 * Number of tile kinds.
	 */
	public static int tileTypeCount;

	/**
	 * <p>Randomize tiles on table.</p>
	 * 
	 * @param tileGrid
	 *            tiles on table
	 */
	static void shuffle(int[] tileGrid) {
		// Pool with four copies of every kind, so the result fills exactly 4 * tileTypeCount grid
		// cells, and tileGrid must be at least that long.
		int[] keys = new int[4 * tileTypeCount];
		int n = 0;
		
		// 4 tiles of each kind
		for (int i=0; i<tileTypeCount; ++i) {
			for (int j=0; j<4; ++j)
				keys[n++] = i;
		}
		
		// pick tiles randomly from a pool of tile kinds
		Random rand = new Random();
		int index;
		// n is the number of kinds still in the pool. Filling proceeds from index 0, so the next
		// free slot is 4 * tileTypeCount - n.
		n = 4 * tileTypeCount;
		while (n > 1) {
			// nextInt(n) always returns a value below n, so this test never fails.
			if ((index = rand.nextInt(n)) < n) {
				tileGrid[4 * tileTypeCount - n] = keys[index];
				// Shifting the tail left removes the picked key. It shifts up to the full array
				// length, so stale copies past n are moved too, but they are never picked.
				while (++index < 4 * tileTypeCount)
					keys[index - 1] = keys[index];
				--n;
			}
		}
		// The loop stops when one key is left, and that key is at index 0 after the shifts.
		tileGrid[4 * tileTypeCount - 1] = keys[0];
	}

	/**
	 * <p>Show result dialog.</p>
	 * 
     * @param parent	 parent activity
	 * @param win		 win state
	 * @param listener positive button listener
	 */
	static AlertDialog showResultDialog(Context parent, boolean win, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setPositiveButton(StringRes.dialogButton, listener);
		// The dialog cannot be dismissed with back or an outside tap, so only the positive button,
		// and its listener, closes it.
		builder.setCancelable(false);
		ImageView imageView = new ImageView(parent);
		if (win)
			imageView.setImageBitmap(GameData.winImage);
		else
			imageView.setImageBitmap(GameData.loseImage);
		builder.setView(imageView);
		return builder.show();
	}

	/**
	 * <p>Build tile bitmap with sharp edges.</p>
	 *  
	 * @param width  tile width
	 * @param height tile height
	 * @param offset size of the tile's side edge
	 * @return	     tile bitmap object
	 */
	public static Bitmap createTileBitmap(int width, int height, int offset) {
		// create tile bitmap and draw on it
		Bitmap bitmap = Bitmap.createBitmap(width + offset, height + offset, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// w and h are the last pixel column and row of the bitmap.
		int w = width + offset - 1;
		int h = height + offset - 1;
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1);
		// The canvas starts fully transparent, so pixels outside the drawn shape show the
		// background.
		canvas.drawARGB(0, 0, 0, 0);
		
		// prepare tile edges
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF9AF79C);
		canvas.drawRect(offset, 1, w, height, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFC0C0C0);
		canvas.drawLine(offset - 1, 1, offset - 1, height, paint);
		canvas.drawLine(offset - 1, height, width + offset - 2, height, paint);
		canvas.drawPoint(offset, 1, paint);
		canvas.drawPoint(offset, height - 1, paint);
		canvas.drawPoint(width + offset - 2, 1, paint);
		canvas.drawPoint(width + offset - 2, height - 1, paint);
		paint.setColor(0xFFB0B0B0);
		// Diagonal bands fill the side edge. With offset 2 or less the loop body never runs and
		// only the outlines are drawn.
		for (int i=1; i<offset - 1; ++i) {
			canvas.drawLine(i, offset - i, i, h, paint);
			canvas.drawLine(1, h - i, w - offset + i, h - i, paint);
		}
		paint.setColor(0xFF808080);
		canvas.drawLine(0, offset, 0, h, paint);
		canvas.drawLine(1, h, width, h, paint);
		canvas.drawLine(0, offset + 1, offset + 1, 0, paint);
		canvas.drawLine(width, h, w, height, paint);
		canvas.drawLine(1, h, offset, height, paint);
		canvas.drawLine(offset, 0, w, 0, paint);
		canvas.drawLine(w, 1, w, height, paint);
		return bitmap;
	}

	/**
	 * <p>Get display metrics object.</p>
	 *
	 * @param context context instance
	 * @return DisplayMetrics object
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
  
    	return displayMetrics;
    }
}
