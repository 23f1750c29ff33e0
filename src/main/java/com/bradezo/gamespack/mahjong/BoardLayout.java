package com.bradezo.gamespack.mahjong;

import android.content.Context;

/**
 * Mahjong board layouts, one a level. The grid is in half tiles: a tile covers 2x2 cells and
 * is marked at its top-left cell. Each layout is a list of blocks {layer, row, col, tileRows,
 * tileCols}: tileRows x tileCols tiles side by side from that cell. Every layout has 4 slots for
 * each tile kind, at most 35 kinds (the move history holds 72 moves).
 */
public class BoardLayout {
	public static int[][][] layouts = {
		// 16 tiles: a 2x2 block on a 3x4 floor
		{ { 0, 0, 0, 3, 4 }, { 1, 1, 2, 2, 2 } },
		// 36 tiles
		{ { 0, 0, 0, 4, 6 }, { 1, 1, 3, 3, 3 }, { 2, 3, 3, 1, 3 } },
		// 72 tiles
		{ { 0, 0, 0, 6, 8 }, { 1, 2, 4, 4, 4 }, { 2, 4, 5, 2, 3 }, { 3, 5, 6, 1, 2 } },
		// 116 tiles
		{ { 0, 0, 0, 7, 10 }, { 1, 2, 4, 5, 6 }, { 2, 4, 6, 3, 4 }, { 3, 5, 8, 2, 2 } },
	};

	private final boolean[][][] slots;

	public BoardLayout(Context context, int level) {
		// level must be 0 to 3; other values throw.
		int[][] blocks = layouts[level];
		int layerCount = 0, rowCount = 0, colCount = 0, slotCount = 0;
		for (int[] b : blocks) {
			// The grid is sized to the farthest block edge. Level 0 gives 2 layers, 6 rows and 8
			// columns.
			layerCount = Math.max(layerCount, b[0] + 1);
			rowCount = Math.max(rowCount, b[1] + 2 * b[3]);
			colCount = Math.max(colCount, b[2] + 2 * b[4]);
		}
		slots = new boolean[layerCount][rowCount][colCount];
		for (int[] b : blocks) {
			for (int r = 0; r < b[3]; ++r)
				for (int c = 0; c < b[4]; ++c)
					slots[b[0]][b[1] + 2 * r][b[2] + 2 * c] = true;
			// Blocks on one layer must not overlap, or tiles would be counted twice. Each total
			// must divide by 4: 16, 36, 72 and 116 give 4, 9, 18 and 29 kinds.
			slotCount += b[3] * b[4];
		}
		// four tiles of each kind fill the slots
		MahjongUtils.tileTypeCount = slotCount / 4;
	}

	public int getLayerCount() { return slots.length; }
	/**
	 * Every layer has the same size, so layer 0 gives the dimensions of all.
	 */
	public int getRowCount() { return slots[0].length; }
	public int getColumnCount() { return slots[0][0].length; }
	// upper layers are drawn shifted by one layerShift each, so room is kept for all of them
	public int getOffsetX() { return slots.length; }
	public int getOffsetY() { return slots.length; }
	/**
	 * There is no bounds check; out-of-range indices throw.
	 */
	public boolean isSlot(int layer, int row, int col) { return slots[layer][row][col]; }
}
