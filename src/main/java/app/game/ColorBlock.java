/*
 * Builds one placeable piece from a shape matrix. Every nonzero shape entry becomes a colored cell
 * sharing one random opaque color. Each empty entry becomes an INVISIBLE or GONE cell in a
 * checkerboard pattern keyed to the parity of the first colored row in column 0.
 */
package app.game;

import android.content.Context;

import java.util.Random;

import common.GameData;

public class ColorBlock
{
    public int rows;
    public int columns;
    public int cellCount;
    public Cell[][] cells;
    public int color;

    public ColorBlock(Context context, int size)
    {
        // 获取形状矩阵
        int[][] shape = ShapeLibrary.getShape(size);

        // 随机分配颜色
        Random rand = new Random();
        // Alpha is forced to 0xFF, and each channel comes from nextInt(255), so it ranges from 0
        // to 254.
        color = 0xFF000000 |
                (rand.nextInt(255) << 16) |
                (rand.nextInt(255) << 8)  |
                (rand.nextInt(255));

        rows = shape.length;
        columns = shape[0].length;
        cells = new Cell[rows][columns];

        cellCount = 0;

        // 判断第一列首个有色格所在行的奇偶性
        int firstRowRemainder = 0;

        // If column 0 has no nonzero entry, the parity stays 0.
        for (int i = 0; i < rows; i++)
        {
            if (shape[i][0] != 0)
            {
                firstRowRemainder = i % 2;
                break;
            }
        }

        // 生成块
        for (int c = 0; c < columns; c++)
        {
            for (int r = 0; r < rows; r++)
            {
                Cell cell = new Cell(context);

                if (shape[r][c] != 0)
                {
                    // Only colored cells are counted; the board adds this count to the score when
                    // the piece is placed.
                    cellCount++;
                    cell.setState(GameData.CellState.STATE_HAS_COLOR);
                    cell.setColor(color);
                } else
                {
                    // Example: the first colored row in column 0 is 1, so the remainder is 1.
                    // Empty cell (0,1) gives 1 and becomes INVISIBLE; empty cell (0,0) gives 0 and
                    // becomes GONE.
                    if ((r + c) % 2 == firstRowRemainder)
                    {
                        cell.setState(GameData.CellState.INVISIBLE);
                    } else
                    {
                        cell.setState(GameData.CellState.GONE);
                    }
                }
                cells[r][c] = cell;
            }
        }
    }
}
