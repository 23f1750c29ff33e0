/*
 * Re-exports the large_screen bool resource id under the same name; the class is never
 * instantiated.
 */
package common;

import com.bradezo.gamespack.R;

/**
 * Bool resource ids.
 */
public final class BoolRes {

    public static final int large_screen = R.bool.large_screen;

    private BoolRes() {
    }
}
