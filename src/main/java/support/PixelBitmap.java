/*
 * Holds a bitmap and a full copy of its pixels, taken once at construction as row-major ARGB ints,
 * so a 100 by 50 bitmap gives 5000 entries. pixels and pixelCount are package-visible for direct
 * reads, and recycle frees the bitmap and drops the copy, leaving both references null.
 */
package support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class PixelBitmap {
	private Bitmap bitmap;
	int[] pixels;
	private final int width;
	private final int height;
	private int originX;
	private int originY;
	int pixelCount;

	private static int instanceCount = 0;

	// Constructor
	public PixelBitmap(Bitmap thisBitmap, Point origin, Point target) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		bitmap = thisBitmap;
		instanceCount++;

		originX = origin.x;
		originY = origin.y;

		height = bitmap.getHeight();
		width = bitmap.getWidth();

		pixelCount = width * height;
		pixels = new int[pixelCount];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	public static void resetCounter() {
		instanceCount = 0;
	}

	public void recycle() {
		bitmap.recycle();
		bitmap = null;
		pixels = null;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
