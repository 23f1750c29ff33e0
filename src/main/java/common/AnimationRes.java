/*
 * Re-exports the five cycle animation ids from the generated R class as constants; the private
 * constructor keeps the class from being instantiated.
 */
package common;

import com.bradezo.gamespack.R;

/**
 * Animation resource ids.
 */
public final class AnimationRes {

    public static final int cycle_1 = R.anim.cycle_1;
    public static final int cycle_2 = R.anim.cycle_2;
    public static final int cycle_3 = R.anim.cycle_3;
    public static final int cycle_4 = R.anim.cycle_4;
    public static final int cycle_5 = R.anim.cycle_5;

    private AnimationRes() {
    }
}
