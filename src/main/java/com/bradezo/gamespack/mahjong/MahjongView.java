/*
 * Shows the board bitmap that MahjongMain hands over through setZBuffer, and passes finger-down
 * touches, key events and size changes back to MahjongMain. Every forward casts the context, so
 * this view only works inside a MahjongMain.
 */
package com.bradezo.gamespack.mahjong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The Mahjong board. MahjongMain draws the board into its own bitmap; this view shows that bitmap
 * at (0,0) and hands touches, keys and size changes to the activity.
 */
public class MahjongView extends View {
	private Bitmap zBuffer;

	public MahjongView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view must be focusable for key events to reach onKeyDown and onKeyUp.
		setFocusable(true);
	}

	public void setZBuffer(Bitmap bitmap) {
		zBuffer = bitmap;
		invalidate();
	}

	public void release() {
		zBuffer = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This skips drawing after release, and also when the bitmap has been recycled, since
		// drawing a recycled bitmap throws.
		if (zBuffer != null && !zBuffer.isRecycled())
			canvas.drawBitmap(zBuffer, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			((MahjongMain) getContext()).onBoardTouch((int) event.getX(), (int) event.getY());
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the activity does not handle fall through to the default handling.
		return ((MahjongMain) getContext()).handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return ((MahjongMain) getContext()).handleKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		((MahjongMain) getContext()).resizeBoard(w, h);
	}
}
