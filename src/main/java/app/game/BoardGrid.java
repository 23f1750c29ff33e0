package app.game;

import android.content.Context;

import common.GameData;

/**
 * A hexagonal board of side level in doubled-width coordinates: 2L-1 rows of 4L-3 columns, where
 * neighbours are two columns apart in a row and one column apart in the rows above and below.
 */
public class BoardGrid
{
    public int rows;
    public int columns;
    public Cell[][] cells;

    public BoardGrid(Context context, int level)
    {
        rows = 2 * level - 1;
        columns = 4 * level - 3;
        cells = new Cell[rows][columns];
        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < columns; c++)
            {
                Cell cell = new Cell(context);
                // A position whose r+c+level is even lies between lattice positions. The centre
                // (level-1, 2*level-2) gives 4*level-3, which is odd, so the centre is always a
                // lattice position.
                if ((r + c + level) % 2 == 0)
                {
                    cell.setState(GameData.CellState.GONE);
                } else if (Math.abs(c - (2 * level - 2)) + Math.abs(r - (level - 1)) > 2 * level - 2)
                {
                    // A lattice position more than 2*level-2 steps from the centre, counting rows
                    // and columns alike, lies outside the hexagon.
                    cell.setState(GameData.CellState.INVISIBLE);
                }
                cells[r][c] = cell;
            }
        }
    }
}
