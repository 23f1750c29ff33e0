/*
 * Robolectric tests for Mahjong that open MahjongMain through Start and the level picker, or
 * straight from the static currentLevel, then overwrite tileGrid with chosen tiles. Tiles are
 * addressed by layer, row and column in half-tile steps. A cell holds a face number, and -4 marks
 * an empty cell. Touches land at points worked out from the board's geometry. The tests check
 * which tiles are gone, the image in the win or lose dialog, and the level progress kept in
 * statics and preferences.
 */
package com.bradezo.gamespack.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.StartTest;
import com.bradezo.gamespack.levels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import common.GameData;
import support.UnityAdsHelper;
import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MahjongTest {

	/** Level 0 dealt for a known solution: {layer, row, col, face}. */
	static final int[][] DEAL = {
		{ 0, 0, 0, 0 }, { 0, 0, 2, 2 }, { 0, 0, 4, 3 }, { 0, 0, 6, 1 },
		{ 0, 2, 0, 3 }, { 0, 2, 2, 0 }, { 0, 2, 4, 1 }, { 0, 2, 6, 2 },
		{ 0, 4, 0, 3 }, { 0, 4, 2, 1 }, { 0, 4, 4, 2 }, { 0, 4, 6, 0 },
		{ 1, 1, 2, 2 }, { 1, 1, 4, 3 }, { 1, 3, 2, 1 }, { 1, 3, 4, 0 } };
	/** The pairs of DEAL in an order where both tiles are free each time: indexes into DEAL. */
	static final int[][] SOLUTION = { { 12, 7 }, { 13, 4 }, { 14, 3 }, { 15, 0 },
		{ 5, 11 }, { 2, 8 }, { 6, 9 }, { 1, 10 } };

	/**
	 * Returns the Intent the picker starts for that level, or null when it starts nothing, as it
	 * does for a locked level.
	 */
	static Intent pickLevel(Start start, int level) {
		StartTest.tap(start, ViewIds.mahjong_button);
		Intent intent = shadowOf(start).getNextStartedActivity();
		levels picker = Robolectric.buildActivity(levels.class, intent).setup().get();
		GridView grid = picker.findViewById(ViewIds.gridview);
		// The picker has one cell per board layout.
		assertEquals(BoardLayout.layouts.length, grid.getAdapter().getCount());
		grid.performItemClick(null, level, level);
		return shadowOf(picker).getNextStartedActivity();
	}

	static MahjongMain open(Intent intent) {
		MahjongMain game = Robolectric.buildActivity(MahjongMain.class, intent).setup().get();
		// The main looper is drained so that work the activity posted during setup has run before
		// the test reads the board.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/** Empties the board, then puts the given tiles {layer, row, col, face} on it. */
	static void deal(MahjongMain game, int[]... tiles) {
		// Every cell of every layer is set to -4, the empty marker, before the tiles are placed,
		// so the board holds only the given tiles.
		for (int[][] layer : game.tileGrid)
			for (int[] row : layer)
				java.util.Arrays.fill(row, -4);
		for (int[] t : tiles)
			game.tileGrid[t[0]][t[1]][t[2]] = t[3];
		game.onBoardChanged();
	}

	/** Touches the middle of the tile at layer, row, col. */
	static void touch(MahjongMain game, int layer, int row, int col) {
		// Columns and rows advance by half a tile, and each layer moves right and up by
		// layerShift. With boardLeft 10, tileWidth 40 and layerShift 4, layer 1 column 2 has its
		// centre at x = 10 + 4 + 40 + 20 = 74.
		int x = game.boardLeft + layer * game.layerShift + col * (game.tileWidth / 2) + game.tileWidth / 2;
		int y = game.boardTop - layer * game.layerShift + row * (game.tileHeight / 2) + game.tileHeight / 2;
		touchAt(game, x, y);
	}

	static void touchAt(MahjongMain game, int x, int y) {
		// Only ACTION_DOWN is dispatched; the tests expect a down alone to select a tile.
		game.findViewById(ViewIds.boardView).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static int tilesLeft(MahjongMain game) {
		int n = 0;
		for (int[][] layer : game.tileGrid)
			for (int[] row : layer)
				for (int v : row)
					if (v >= 0)
						n++;
		return n;
	}

	static Bitmap dialogImage(AlertDialog dialog) {
		// The dialog's view is an ImageView with a BitmapDrawable. Callers compare its bitmap by
		// identity with GameData's win and lose images.
		return ((BitmapDrawable) ((ImageView) shadowOf(dialog).getView()).getDrawable()).getBitmap();
	}

	@Test
	public void clearingALevelOpensTheNextOne() {
		UnityAdsHelper.savedTimeMs = 0;
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// Level 1 is locked at first, so the picker starts nothing.
		assertNull(pickLevel(start, 1));
		MahjongMain game = open(pickLevel(start, 0));
		assertEquals(16, tilesLeft(game));

		// DEAL holds 16 tiles, like level 0, and is cleared pair by pair in SOLUTION's order, each
		// pair sharing a face. The first pair is DEAL[12] and DEAL[7], both face 2.
		deal(game, DEAL);
		for (int[] pair : SOLUTION) {
			int[] a = DEAL[pair[0]], b = DEAL[pair[1]];
			touch(game, a[0], a[1], a[2]);
			touch(game, b[0], b[1], b[2]);
			// A matched pair leaves -4 in both cells.
			assertEquals(-4, game.tileGrid[a[0]][a[1]][a[2]]);
			assertEquals(-4, game.tileGrid[b[0]][b[1]][b[2]]);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(GameData.winImage, dialogImage(dialog));
		// Clearing level 0 opens level 1, both in the static and in the saved
		// "MahjongLastOpenLevel".
		assertEquals(1, MahjongMain.lastOpenLevel);
		assertEquals(1, GameData.preferences.getInt("MahjongLastOpenLevel", 0));
		// The dialog's positive button deals level 1, which has 36 tiles.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, MahjongMain.currentLevel);
		assertEquals(36, tilesLeft(game));

		// after a restart the picker opens level 1
		MahjongMain.lastOpenLevel = 0;
		MahjongMain.currentLevel = 0;
		start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals(MahjongMain.class.getName(), pickLevel(start, 1).getComponent().getClassName());
		assertEquals(1, MahjongMain.currentLevel);
	}

	@Test
	public void clearingTheLastLevelDealsTheFirstAgain() {
		int last = BoardLayout.layouts.length - 1;
		MahjongMain.currentLevel = MahjongMain.lastOpenLevel = last;
		// A null Intent starts the level named by currentLevel.
		MahjongMain game = open(null);
		// the last four tiles of the level, as if only one kind were dealt
		deal(game, new int[] { 0, 0, 0, 0 }, new int[] { 0, 0, 4, 0 }, new int[] { 0, 4, 0, 0 },
				new int[] { 0, 4, 4, 0 });
		// tileTypeCount is set to 1 after the deal, matching the single face dealt.
		MahjongUtils.tileTypeCount = 1;
		touch(game, 0, 0, 0);
		touch(game, 0, 0, 4);
		touch(game, 0, 4, 0);
		touch(game, 0, 4, 4);
		// After the fourth touch the board is empty and the win dialog shows.
		assertSame(GameData.winImage, dialogImage(ShadowAlertDialog.getLatestAlertDialog()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The level after the last one wraps to 0, while lastOpenLevel stays at the last level.
		assertEquals(0, MahjongMain.currentLevel);
		assertEquals(last, MahjongMain.lastOpenLevel);
		assertEquals(16, tilesLeft(game));
	}

	@Test
	public void onlyFreeTilesOfOneFaceGoAndUndoBringsThemBack() {
		MahjongMain.currentLevel = 0;
		MahjongMain game = open(null);
		// (0,4,2) lies under (1,3,2)
		deal(game, new int[] { 0, 0, 0, 0 }, new int[] { 0, 4, 6, 0 }, new int[] { 0, 4, 2, 0 },
				new int[] { 1, 3, 2, 1 }, new int[] { 0, 0, 6, 1 });
		// (0,0,0) has face 0 and (0,0,6) has face 1, so touching both removes nothing.
		touch(game, 0, 0, 0);
		touch(game, 0, 0, 6);
		assertEquals(5, tilesLeft(game));
		// Both tiles have face 0, but (0,4,2) lies under (1,3,2), so it is not free and both stay.
		touch(game, 0, 4, 6);
		touch(game, 0, 4, 2);
		assertEquals(5, tilesLeft(game));

		// Two free tiles of face 0 go, leaving three.
		touch(game, 0, 0, 0);
		touch(game, 0, 4, 6);
		assertEquals(3, tilesLeft(game));
		game.findViewById(ViewIds.hintButton).performClick();
		assertEquals(0, game.tileGrid[0][0][0]);
		assertEquals(0, game.tileGrid[0][4][6]);
		game.findViewById(ViewIds.undoButton).performClick();
		assertEquals(3, tilesLeft(game));
	}

	@Test
	public void aTapWhereAnUpperTileLiesOverALowerOneTakesTheUpper() {
		MahjongMain.currentLevel = 0;
		MahjongMain game = open(null);
		// (1,1,2), drawn shifted right and up, lies over the left edge of (0,1,4); both are free
		deal(game, new int[] { 1, 1, 2, 0 }, new int[] { 0, 1, 4, 1 }, new int[] { 0, 4, 0, 0 },
				new int[] { 0, 4, 6, 1 });
		// The point is half a layerShift inside the left edge of (0,1,4). Because the upper tile
		// (1,1,2) is moved right by layerShift, the point is also half a layerShift inside its
		// right edge, and y = boardTop + tileHeight falls within both tiles' rows.
		touchAt(game, game.boardLeft + 2 * game.tileWidth + game.layerShift / 2, game.boardTop + game.tileHeight);
		touch(game, 0, 4, 0);
		// The upper tile, face 0, pairs with (0,4,0), leaving two tiles.
		assertEquals(-4, game.tileGrid[1][1][2]);
		assertEquals(2, tilesLeft(game));
	}

	@Test
	public void noFreePairShowsTheLoseDialogAndDealsAgain() {
		MahjongMain.currentLevel = 0;
		MahjongMain game = open(null);
		deal(game, new int[] { 0, 0, 0, 0 }, new int[] { 0, 0, 6, 0 }, new int[] { 0, 4, 0, 1 },
				new int[] { 0, 4, 6, 2 });
		// Removing the only face-0 pair leaves faces 1 and 2 with no pair, so the lose dialog
		// opens.
		touch(game, 0, 0, 0);
		touch(game, 0, 0, 6);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(GameData.loseImage, dialogImage(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The lose dialog's positive button deals level 0 again with 16 tiles.
		assertEquals(16, tilesLeft(game));
	}
}
