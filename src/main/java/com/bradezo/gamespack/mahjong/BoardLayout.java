package com.bradezo.gamespack.mahjong;

import android.content.Context;

/**
 * Mahjong board layouts. Compile skeleton: the layouts come with the Mahjong issue.
 */
public class BoardLayout {
	public static int[][][][] layouts = new int[1][][][];

	public BoardLayout(Context context, int level) {
	}

	public int getLayerCount() { return 0; }
	public int getRowCount() { return 0; }
	public int getColumnCount() { return 0; }
	public int getOffsetX() { return 0; }
	public int getOffsetY() { return 0; }
	public boolean isSlot(int layer, int row, int col) { return false; }
}
