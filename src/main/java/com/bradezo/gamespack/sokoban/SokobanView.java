package com.bradezo.gamespack.sokoban;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The Sokoban board. Compile skeleton: the view comes with the Sokoban issue.
 */
public class SokobanView extends View {
    public SokobanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
    }
}
