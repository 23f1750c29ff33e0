/*
 * Holds one bitmap with a movable origin, a fixed target point, a rotation angle and an index
 * taken from a static counter that resetCounter sets back to zero.
 */
package support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class RotatableBitmap {
	private Bitmap bitmap;
	private final int width;
	private final int height;

	private final int index;
	private static int instanceCount = 0;

	private final int targetX;
	private final int targetY;
	private int originX;
	private int originY;
	private float rotation;

	// Constructor
	public RotatableBitmap(Bitmap thisBitmap, Point origin, Point target) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		bitmap = thisBitmap;
		index = instanceCount;
		instanceCount++;

		originX = origin.x;
		originY = origin.y;
		targetX = target.x;
		targetY = target.y;

		height = bitmap.getHeight();
		width = bitmap.getWidth();
	}

	public static void resetCounter() {
		instanceCount = 0;
	}

	public void recycle() {
		// After this call getBitmap returns null.
		bitmap.recycle();
		bitmap = null;
	}

	public int getTargetX() {
		return targetX;
	}

	public int getTargetY() {
		return targetY;
	}

	public float getRotation() {
		return rotation;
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

	public void setRotation(float rot) {
		rotation = rot;
		// Only exactly 360 wraps to 0; other values, such as 450 or −90, are stored unchanged.
		if (rotation == 360) {
			rotation = 0;
		}
	}
	public void setBitmap(Bitmap bm) {
		// The old bitmap is recycled before replacement, so callers must not keep using it, and
		// this throws NullPointerException once recycle has run.
		this.bitmap.recycle();
		this.bitmap = bm;
	}

	public void setOriginX(int x) {
		originX = x;
	}

	public void setOriginY(int y) {
		originY = y;
	}

}
