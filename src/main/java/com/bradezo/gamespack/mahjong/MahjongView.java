package com.bradezo.gamespack.mahjong;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * The Mahjong board. Compile skeleton: the view comes with the Mahjong issue.
 */
public class MahjongView extends View {
	public MahjongView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZBuffer(Bitmap bitmap) {
	}

	public void release() {
	}
}
