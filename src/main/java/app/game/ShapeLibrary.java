package app.game;

import java.util.Random;

/**
 * The pieces, in the board's doubled-width coordinates: filled cells share one parity, with
 * neighbours at (r, c±2) and (r±1, c±1); every piece has a filled cell in its first column.
 */
public class ShapeLibrary
{
    /**
     * Each row alternates filled and empty columns. The widest piece spans 5 columns and the
     * tallest 3 rows, while a board of level L has 4L-3 columns and 2L-1 rows; level 2 gives 5
     * columns and 3 rows.
     */
    private static final int[][][] SHAPES = {
            {{1}},
            {{1, 0, 1}},
            {{1, 0}, {0, 1}},
            {{0, 1}, {1, 0}},
            {{1, 0, 1, 0, 1}},
            {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}},
            {{0, 0, 1}, {0, 1, 0}, {1, 0, 0}},
            {{1, 0, 1}, {0, 1, 0}},
            {{0, 1, 0}, {1, 0, 1}},
    };

    /**
     * One generator is shared by every call.
     */
    private static final Random random = new Random();

    /** A random piece; each fits every board size. */
    public static int[][] getShape(int size)
    {
        return SHAPES[random.nextInt(SHAPES.length)];
    }
}
