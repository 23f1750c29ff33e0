package com.bradezo.gamespack.math_expression;

import android.content.Context;
import android.view.View;

/**
 * The math game. Compile skeleton: the game comes with the Math expression issue.
 */
public class GameView extends View {
    public GameView(Context context, int level) {
        super(context);
    }

    public void pause() {
    }

    public void release() {
    }
}
