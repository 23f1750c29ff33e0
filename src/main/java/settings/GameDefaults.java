package settings;

/**
 * The 2248 board: mode, columns and rows.
 */
public class GameDefaults {
    /**
     * Index 0 is the mode, 1 the columns and 2 the rows. The default is mode 0 on a 5 by 7 board.
     */
    public static int[] values = {0, 5, 7};
}
