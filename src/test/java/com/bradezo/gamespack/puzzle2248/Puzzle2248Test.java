/*
 * Robolectric tests for the 2248 chain game. openFromStart opens the game through Start, runs the
 * main looper so the fragment's view exists, and renders one frame before handing the view back.
 * get reads private GameView fields by reflection. distinct fills the board with unique values so
 * no chain is possible, and each test then sets a few tiles to build the chain it needs. drag
 * turns a list of tiles into down, move and up events at the tiles' centres.
 */
package com.bradezo.gamespack.puzzle2248;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import common.ViewIds;
import settings.ScoreKeys;
import support.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class Puzzle2248Test {

    static GameView openFromStart() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.puzzle_2248_button);
        Intent intent = shadowOf(start).getNextStartedActivity();
        Puzzle2248Activity game = Robolectric.buildActivity(Puzzle2248Activity.class, intent).setup().get();
        // Runs the pending main-looper work so the fragment is attached before its view is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        GameView view = (GameView) game.getSupportFragmentManager()
                .findFragmentById(ViewIds.fragmentContainer).getView();
        view.renderFrame(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view;
    }

    /**
     * Reads a private GameView field by name through reflection; the boxed value is returned.
     */
    static Object get(GameView view, String name) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    /** Sets every tile to its own value, so no two neighbours are equal. */
    static Tile[][] distinct(GameView view) throws Exception {
        Tile[][] tiles = (Tile[][]) get(view, "tiles");
        for (Tile[] row : tiles) {
            for (Tile tile : row) {
                // Each tile gets 2 shifted left by its row-major index. In a 5-column grid, tile
                // (1, 1) has index 6 and gets 128. Across 7 by 5 tiles, the values run up to 2 <<
                // 34, which still fits in a long.
                tile.setValue(2L << (tile.getRow() * row.length + tile.getCol()));
            }
        }
        return tiles;
    }

    static void touch(GameView view, int action, Tile tile) {
        // Events are stamped with the current uptime, and each is recycled once dispatched,
        // because obtain draws from a shared pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, tile.getCenterX(), tile.getCenterY(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(GameView view, Tile... path) {
        touch(view, MotionEvent.ACTION_DOWN, path[0]);
        for (int i = 1; i < path.length; i++) {
            touch(view, MotionEvent.ACTION_MOVE, path[i]);
        }
        // The up event comes on the last tile; a path of one tile is simply a tap.
        touch(view, MotionEvent.ACTION_UP, path[path.length - 1]);
    }

    @Test
    public void mergeScoresThenGameOverRestartsAndBestSurvives() throws Exception {
        GameView view = openFromStart();
        Tile[][] tiles = distinct(view);
        assertEquals(7, tiles.length);
        assertEquals(5, tiles[0].length);
        // Three 8s along a diagonal and down: sum 24 makes a 16.
        tiles[1][1].setValue(8);
        tiles[2][2].setValue(8);
        tiles[3][2].setValue(8);
        drag(view, tiles[1][1], tiles[2][2], tiles[3][2]);
        // The score gains the chain's sum, 8 + 8 + 8 = 24. The last tile holds 16, and the two
        // earlier tiles end at 8 or less.
        assertEquals(24L, get(view, "score"));
        assertEquals(16L, tiles[3][2].getValue());
        assertTrue(tiles[1][1].getValue() <= 8 && tiles[2][2].getValue() <= 8);
        // The best score is stored under level 0's key straight after the move.
        assertEquals(24L, PrefsStore.getLong(view.getContext(), ScoreKeys.bestScoreKey(0), 0));
        assertNull(ShadowDialog.getLatestDialog());

        distinct(view);
        // distinct leaves no equal neighbours, so tapping a single tile must bring up the
        // game-over dialog.
        drag(view, tiles[0][0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Restarting zeroes the score and clears game over, while the best stays at 24.
        assertEquals(0L, get(view, "score"));
        assertEquals(24L, get(view, "bestScore"));
        assertFalse((Boolean) get(view, "gameOver"));

        // A fresh activity reads the stored best back.
        GameView again = openFromStart();
        assertNotNull(get(again, "tiles"));
        assertEquals(24L, get(again, "bestScore"));
    }

    @Test
    public void unequalChainDoesNotMergeAndSteppingBackTrims() throws Exception {
        GameView view = openFromStart();
        Tile[][] tiles = distinct(view);
        tiles[0][0].setValue(4);
        tiles[0][1].setValue(4);
        tiles[1][1].setValue(8);
        // The chain 4, 4, 8 is unequal, so releasing it changes nothing.
        drag(view, tiles[0][0], tiles[0][1], tiles[1][1]);
        assertEquals(0L, get(view, "score"));
        assertEquals(4L, tiles[0][0].getValue());
        assertEquals(8L, tiles[1][1].getValue());

        // Going back onto the second tile drops the 8, so the chain 4, 4 merges into an 8.
        touch(view, MotionEvent.ACTION_DOWN, tiles[0][0]);
        touch(view, MotionEvent.ACTION_MOVE, tiles[0][1]);
        touch(view, MotionEvent.ACTION_MOVE, tiles[1][1]);
        touch(view, MotionEvent.ACTION_MOVE, tiles[0][1]);
        touch(view, MotionEvent.ACTION_UP, tiles[0][1]);
        assertEquals(8L, get(view, "score"));
        assertEquals(8L, tiles[0][1].getValue());
        // The 8 on the tile that was stepped off is untouched.
        assertEquals(8L, tiles[1][1].getValue());
    }
}
