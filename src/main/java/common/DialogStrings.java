/*
 * Re-exports four string-array resource ids under their resource names, upper-case BLOCK_COLORS
 * included; the class has no instances.
 */
package common;

import com.bradezo.gamespack.R;

/**
 * String-array resource ids.
 */
public final class DialogStrings {

    public static final int BLOCK_COLORS = R.array.BLOCK_COLORS;
    public static final int boardSizes = R.array.boardSizes;
    public static final int languageItems = R.array.languageItems;
    public static final int levelItems = R.array.levelItems;

    private DialogStrings() {
    }
}
