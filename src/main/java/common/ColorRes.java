/*
 * Re-exports nine colour resource ids under camelCase names for snake_case resources, such as
 * cellText for cell_text and lightGrid for light_grid; the private constructor blocks instances.
 */
package common;

import com.bradezo.gamespack.R;

/**
 * Colour resource ids.
 */
public final class ColorRes {

    public static final int cellText = R.color.cell_text;
    public static final int negativeCell = R.color.negative_cell;
    public static final int pathLine = R.color.path_line;
    public static final int positiveCell = R.color.positive_cell;
    public static final int selectedCell = R.color.selected_cell;
    public static final int selectedCellText = R.color.selected_cell_text;
    public static final int statusText = R.color.status_text;
    public static final int lightGrid = R.color.light_grid;
    public static final int darkGrid = R.color.dark_grid;

    private ColorRes() {
    }
}
