/*
 * Canvas editor in which the user places parts as PumpkinSprite items, then selects, drags,
 * resizes, rotates, reorders and deletes them. addItem decodes the drawable named by
 * PumpkinMain.currentKind and its id list, then appends a sprite, which becomes the focused item.
 * onDraw draws items in list order, so later ones sit on top, and frames each ready item with its
 * handles. In onTouchEvent, a down runs the hit tests in onPressDown; a move then drags
 * pressedItem or, in resize or zoom mode, stretches it, and an up releases it. The view reads
 * PumpkinMain's static metrics, icons and the button in buttonHolder, so PumpkinMain.onCreate must
 * have set them on the same thread.
 */
package com.bradezo.gamespack.pumpkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

public class PumpkinView extends View 
{
	/**
	 * Set by setContext. The pumpkin, nos and glaza cases in addItem decode through it, so
	 * setContext must be called before any item is added.
	 */
	private static final ThreadLocal contextHolder = new ThreadLocal();
	private static Paint			sharedPaint;

	/**
	 * height of the visible drawing area, computed when the view is laid out
	 */
	public int viewHeight;

	/**
	 * the motion events needs to keep these variables across multiple events
	 */
	private float lastX;

	/**
	 * Together with lastX, the previous touch point. A resize grows the frame by the finger's
	 * movement since that point.
	 */
	private float lastY;

	/**
	 * Finger offset from the item origin at press time. A drag keeps this offset so the item does
	 * not jump to put its corner under the finger.
	 */
	int				dragOffsetX;

	int				dragOffsetY;

	long downTime;

	float savedRight;

	float savedBottom;

	/**
	 * Drawing order. The last item is painted on top, and onPressDown searches from the end so the
	 * topmost item wins a touch.
	 */
	ArrayList<PumpkinSprite>	items			= new ArrayList<PumpkinSprite>();

	/**
	 * The item being dragged or resized. It is set on a down and cleared on the up or the
	 * second-pointer up.
	 */
	PumpkinSprite				pressedItem		= null;

	/**
	 * Last added or selected item. Bring-to-front and delete act on it, while rotateItem acts on
	 * the first ready item in the list.
	 */
	PumpkinSprite				focusedItem		= null;

	/**
	 * Shared frame. drawSelectionFrame writes it for every ready item it draws, and hitTestHandles
	 * reads it, so handle hits are measured against the frame last drawn.
	 */
	RectF						bounds			= new RectF();

	int				savedLeft;

	int				savedTop;

	float pinchDistance;

	Paint paint = new Paint();

	// TouchMode
	public enum TouchMode {
		drag, zoom, resize, none
	}

	TouchMode						touchMode		= TouchMode.none;

	public void setContext(Context ctx) 
	{
		contextHolder.set(ctx);
	}

	public PumpkinView(Context context, AttributeSet attrSet) 
	{
		super(context, attrSet);

		// Please make sure we are able to handle key press and other user
		// events.
		setFocusable(true);
		setFocusableInTouchMode(true);

		sharedPaint = new Paint();
		sharedPaint.setAntiAlias(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Returns null on any thread other than the one that called setActiveButton.
		Button pumpkinButton = (Button) PumpkinMain.buttonHolder.get();

		ViewGroup.LayoutParams layoutParams = pumpkinButton.getLayoutParams();
		// The drawable height is the screen height minus the button bar and layoutMode; this needs
		// PumpkinMain's holder and metrics, which are set by the time the view is laid out.
		viewHeight = PumpkinMain.displayMetrics.heightPixels
				- layoutParams.height - PumpkinMain.layoutMode;
	}

	private void drawSelectionFrame(Canvas c, PumpkinSprite itemSprite) 
	{
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		// The frame spans the sprite origin plus its bitmap size, and it is written into the
		// shared bounds for later hit tests.
		bounds.left = itemSprite.getOriginX();
		bounds.top = itemSprite.getOriginY();
		bounds.right = bounds.left + itemSprite.getBitmapWidth();
		bounds.bottom = bounds.top + itemSprite.getBitmapHeight();

		c.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);// top
		c.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom,paint);// bottom
		c.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);// left
		c.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint );// right

		// The resize handle is centred on the top-right corner. With iconSize 100 and the corner
		// at (500, 200), the icon is drawn at (450, 150).
		c.drawBitmap(PumpkinMain.resizeHandleIcon, (bounds.right-PumpkinMain.iconSize / 2.0F), (bounds.top-PumpkinMain.iconSize / 2.0F), null);
		// The bar sits two icon heights above viewHeight in mode 0, otherwise one. With viewHeight
		// 1700 and iconSize 100 in mode 0, y is 1500, and the four icons start at x 0, 100, 200
		// and 300.
		float y = PumpkinMain.layoutMode == 0?viewHeight-PumpkinMain.iconSize*2:viewHeight-PumpkinMain.iconSize; 

		c.drawBitmap(PumpkinMain.rotateLeftIcon, 0 , y, null);

		c.drawBitmap(PumpkinMain.rotateRightIcon, PumpkinMain.iconSize ,  y, null);

		c.drawBitmap(PumpkinMain.bringToFrontIcon, 2 * PumpkinMain.iconSize , y, null);

		c.drawBitmap(PumpkinMain.deleteIcon, 3 * PumpkinMain.iconSize , y, null);
	}

	/**
	 * Performs the touched handle's action itself, then reports it: 4 for resize, 5 for either
	 * rotation, 3 for front or delete, and -1 for no handle. onPressDown only tells 4 and -1
	 * apart.
	 */
	private int hitTestHandles(int x, int y) 
	{
		// resizehandle
		if (x >= bounds.right - PumpkinMain.iconSize / 2.0F
				&& x <= bounds.right + PumpkinMain.iconSize / 2.0F
				&& y >= bounds.top - PumpkinMain.iconSize / 2.0F
				&& y < bounds.top + PumpkinMain.iconSize / 2.0F) {
			touchMode = TouchMode.resize;
			invalidate();
			return 4;
		}

		// rotate left
		float barTop = PumpkinMain.layoutMode == 0?viewHeight-PumpkinMain.iconSize*2:viewHeight-PumpkinMain.iconSize;
		// The tests run in order and each later x range starts at 0, so a later test only catches
		// what the earlier ones missed. With iconSize 100, x = 150 fails the rotate-left test and
		// hits rotate right, matching the drawn icons.
		if (x >= 0 && x < 0+PumpkinMain.iconSize && y >= barTop && y < barTop + PumpkinMain.iconSize) 
		{
			rotateItem(false);
			invalidate();
			return 5;
		}

		// rotate right
		if (x >= 0 && x < PumpkinMain.iconSize * 2 + 0
				&& y >= barTop && y < barTop + PumpkinMain.iconSize) {
			rotateItem(true);
			invalidate();
			return 5;
		}

		// bring to front
		if (x >= 0 && x < PumpkinMain.iconSize * 3 + 0
				&& y >= barTop && y < barTop + PumpkinMain.iconSize) {
			// Removing and re-adding moves the item to the end of the list, so it is drawn last
			// and appears on top.
			items.remove(focusedItem);
			items.add(focusedItem);
			invalidate();
			return 3;
		}

		// delete item
		if (x >= 0 && x < PumpkinMain.iconSize * 4 + 0
				&& y >= barTop && y < barTop + PumpkinMain.iconSize) {
			this.items.remove(focusedItem);
			// The bitmap is recycled and the item unmarked, but focusedItem still refers to it.
			focusedItem.recycle();
			focusedItem.setReady(false);
			invalidate();
			return 3;
		}

		return -1;
	}

	/**
	 * @param itemIndex
	 */
	public void addItem(int itemIndex) 
	{
		// Create a Bitmap object and create a PumpkinSprite out of it
		Point origin = new Point();
		// If itemIndex is past the end of the current kind's list, this stays null. The next use
		// of it throws a NullPointerException, which is caught below, so nothing is added.
		Bitmap resizedBitmap = null;

		try 
		{

			switch (PumpkinMain.currentKind)
			{
			case pumpkin:
				if (itemIndex < PumpkinMain.pumpkinIds.size()) 
				{
					resizedBitmap = Bitmap.createBitmap(BitmapFactory
							.decodeResource(
									((Context) contextHolder.get())
											.getResources(),
									PumpkinMain.pumpkinIds.get(itemIndex)));

					// Only pumpkins are scaled, to a square as wide as the screen; the other kinds
					// keep their decoded size.
					resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap,
							PumpkinMain.displayMetrics.widthPixels,
							PumpkinMain.displayMetrics.widthPixels, true);
				}
				break;
			case rot:
				if (itemIndex < PumpkinMain.rotIds.size())
					resizedBitmap = BitmapFactory.decodeResource(getResources(),
							PumpkinMain.rotIds.get(itemIndex));
				break;
			case nos:
				if (itemIndex < PumpkinMain.nosIds.size())
					resizedBitmap = Bitmap.createBitmap(BitmapFactory
							.decodeResource(
									((Context) contextHolder.get())
											.getResources(),
									PumpkinMain.nosIds.get(itemIndex)));
				break;
			case glaza:
				if (itemIndex < PumpkinMain.glazaIds.size())
					resizedBitmap = Bitmap.createBitmap(BitmapFactory
							.decodeResource(
									((Context) contextHolder.get())
											.getResources(),
									PumpkinMain.glazaIds.get(itemIndex)));
				break;
			}

			// The item is centred horizontally with its bottom edge on the button top. With a
			// 1080-pixel screen and a 400-pixel bitmap, x is 340.
			origin.x = (PumpkinMain.displayMetrics.widthPixels-resizedBitmap.getWidth())/2;
			Button button = (Button) PumpkinMain.buttonHolder.get();
			origin.y = button.getTop() - resizedBitmap.getHeight();

			if (focusedItem != null) {
				// Only the new item stays framed.
				focusedItem.setReady(false);
			}

			focusedItem = new PumpkinSprite(resizedBitmap, origin,
					PumpkinMain.currentKind);

			items.add(focusedItem);
			invalidate();
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param c
	 * @param editor
	 */
	public void drawItems(Canvas c, boolean editor) 
	{
		PumpkinSprite item = null;

		try 
		{
			// items moved below the button bar get removed
			for (int i = 0; i < items.size(); i++) 
			{
				item = items.get(i);
				int itemTop = items.get(i).getOriginY();
				// Returns null off the thread that set the holder, which makes the next line
				// throw.
				Button button = (Button) PumpkinMain.buttonHolder.get();
				int buttonTop = button.getTop();

				// An item whose origin falls below the button top, onto the button bar, is
				// recycled and dropped.
				if (itemTop > buttonTop) 
				{
					items.get(i).recycle();
					// The decrement makes the loop revisit index i, which now holds the next item,
					// so that item is not skipped.
					items.remove(i--);
					item.setReady(false);
				}
				else if (items.get(i).getBitmap() != null) 
				{
					c.drawBitmap(items.get(i).getBitmap(), items.get(i).getOriginX(), items.get(i).getOriginY(), null);
					// Frames and handles are drawn only in editor mode, for ready items.
					if (items.get(i).isReady() && editor)
						drawSelectionFrame(c, item);
				}
			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	void onPressDown(int x, int y) 
	{

		// The selected item gets first chance at the touch, its handles (drawn over it) before
		// itself, before the others are searched.
		if (focusedItem != null && focusedItem.isReady()) 
		{
			int handleStatus = hitTestHandles(x, y);
			// A press on the resize handle makes the focused item the target of the following move
			// events.
			if (handleStatus == 4) {
				pressedItem = focusedItem;
			}
			if (handleStatus != -1) {
				return;
			}

			if (x > focusedItem.getOriginX()
					&& x < focusedItem.getOriginX()
							+ focusedItem.getBitmapWidth()
					&& y > focusedItem.getOriginY()
					&& y < focusedItem.getOriginY()
							+ focusedItem.getBitmapHeight()) 
			{
				pressedItem = focusedItem;
				savedLeft = focusedItem.getOriginX();
				savedTop = focusedItem.getOriginY();
				dragOffsetX = x - savedLeft;
				dragOffsetY = y - savedTop;
				savedBottom = bounds.bottom;
				savedRight = bounds.right;
				focusedItem.setReady(true);
				return;
			}
		}
		// Searches from the topmost item down. The first item hit becomes focused and ready, and
		// its kind becomes currentKind.
		for (int i = items.size() - 1; i >= 0; i--) 
		{
			PumpkinSprite item = items.get(i);
			// first check for handles the hit a drawable
			if (item != null) {
				if (x > item.getOriginX()
						&& x < item.getOriginX() + item.getBitmapWidth()
						&& y > item.getOriginY()
						&& y < item.getOriginY() + item.getBitmapHeight()) 
				{
					pressedItem = item;
					savedLeft = item.getOriginX();
					savedTop = item.getOriginY();
					dragOffsetX = x - savedLeft;
					dragOffsetY = y - savedTop;
					focusedItem.setReady(false);
					PumpkinMain.currentKind = item.getKind();
					item.setReady(true);
					focusedItem = item;
					savedBottom = bounds.bottom;
					savedRight = bounds.right;
					return;
				} 
				else 
				{
					// A ready item the touch misses keeps its selection only if the touch lands on
					// a handle, so a tap on empty canvas clears the frame.
					if (item.isReady()) 
					{
						int handleStatus = hitTestHandles(x, y);
						if (handleStatus == 4) {
							pressedItem = item;
						}
						if (handleStatus == -1) {
							item.setReady(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Rotates only the first ready item in list order, passing +10 to PumpkinSprite.rotate for
	 * clockwise and -10 otherwise.
	 */
	public void rotateItem(boolean clockwise) 
	{
		for (int i = 0; i < items.size(); i++) 
		{
			PumpkinSprite item = items.get(i);
			if (item.isReady()) 
			{

				if (clockwise) 
				{
					item.rotate(10.0F);
				} 
				else 
				{
					item.rotate(-10.0F);

				}

				return;
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		if (canvas != null) 
		{
			drawItems(canvas, true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The raw action carries pointer-index bits. Down, move and up are compared unmasked,
		// while the pointer events below are masked.
		int action = event.getAction();

		int x = (int) event.getX();
		int y = (int) event.getY();

		try {

			if (action == MotionEvent.ACTION_DOWN)// 0
			{
				downTime = System.currentTimeMillis();
				onPressDown(x, y);
				saveTouch(x, y);

			} 
			else if (action == MotionEvent.ACTION_MOVE)// 2
			{

				// Runs in resize and also in zoom mode. Only the top and right edges follow the
				// finger, so the bottom-left corner stays fixed. For example, a frame from x 100
				// to 300 and y 200 to 400, with a move of +20 in x and -10 in y, gives top 190,
				// right 320 and setSize(210, 220).
				if (pressedItem != null
						&& touchMode != TouchMode.none
						&& touchMode != TouchMode.drag)
				{
					bounds.left = pressedItem.getOriginX();
					bounds.top = pressedItem.getOriginY();
					bounds.right = bounds.left + pressedItem.getBitmapWidth();
					bounds.bottom = bounds.top + pressedItem.getBitmapHeight();

					bounds.top += (y - lastY);

					bounds.right += (x - lastX);

					lastY = y;
					lastX = x;

					pressedItem.setOriginY((int) bounds.top);

					pressedItem.setSize((int) (bounds.bottom - bounds.top),
							(int) (bounds.right - bounds.left));

				} 
				else if (pressedItem != null) 
				{
					// Any move with a pressed item outside resize or zoom becomes a drag. Unlike
					// resize, a drag positions the item from dragOffsetX and dragOffsetY rather
					// than from lastX and lastY.
					touchMode = TouchMode.drag;
					pressedItem.setOriginX(x - dragOffsetX);
					pressedItem.setOriginY(y - dragOffsetY);

				}

			} 
			else if (action == MotionEvent.ACTION_UP) {
				if (pressedItem != null) {
					touchMode = TouchMode.none;
					pressedItem = null;
				}
			}
			// This check is separate from the chain above and runs for every event.
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) // 5
			{
				if (pressedItem != null) {
					touchMode = TouchMode.zoom;
					pinchDistance = pinchSpacing(event);

				}
			} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)// 6
			{
				if (pressedItem != null) {
					touchMode = TouchMode.drag;
					// The second finger lifting restores the sprite's width and height from its
					// bitmap and releases the item.
					pressedItem.setWidth(pressedItem.getBitmap().getWidth());
					pressedItem.setHeight(pressedItem.getBitmap().getHeight());
					pressedItem = null;
				}

			}

		} // try
		catch (Exception e) {
			e.printStackTrace();
		}

		// Redraws after every event. Returning true keeps the rest of the gesture coming to this
		// view.
		invalidate();
		return true;
	}

	/** Determine the space between the first two fingers */
	private float pinchSpacing(MotionEvent event) 
	{
		// Distance between pointers 0 and 1, for example dx 30 and dy 40 give 50. It needs a
		// second pointer and is called only on a pointer-down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);

		return (float) Math.sqrt(x * x + y * y);
	}

	private void saveTouch(float x, float y)
	{
		lastX = x;
		lastY = y;
	}

}
