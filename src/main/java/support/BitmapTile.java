/*
 * Holds one bitmap together with a movable origin, a fixed target point and a sequence number.
 * Each new instance takes the next value of a static counter as its index, and resetCounter
 * restarts numbering at zero.
 */
package support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class BitmapTile {
	private Bitmap bitmap;
	private final int width;
	private final int height;

	private final int index;
	private static int instanceCount = 0;

	private final int targetX;
	private final int targetY;
	private int originX;
	private int originY;

	// Constructor
	public BitmapTile(Bitmap thisBitmap, Point origin, Point target) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		bitmap = thisBitmap;
		index = instanceCount;
		instanceCount++;

		originX = origin.x;
		originY = origin.y;
		targetX = target.x;
		targetY = target.y;

		// Size is read once here, so getWidth and getHeight still answer after recycle has
		// released the bitmap.
		height = bitmap.getHeight();
		width = bitmap.getWidth();
	}

	public static void resetCounter() {
		instanceCount = 0;
	}

	public void recycle() {
		// After this call getBitmap returns null, and a second recycle throws
		// NullPointerException.
		bitmap.recycle();
		bitmap = null;
	}

	public int getTargetX() {
		return targetX;
	}

	public int getTargetY() {
		return targetY;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getHeight() {
		return height;
	}

	public int getIndex() {
		return index;
	}

	public int getWidth() {
		return width;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}

	public void setOriginX(int x) {
		originX = x;
	}

	public void setOriginY(int y) {
		originY = y;
	}

}
