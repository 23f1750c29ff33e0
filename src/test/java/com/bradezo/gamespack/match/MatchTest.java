/*
 * Robolectric tests for the Match game that play by tapping the match view at points taken from
 * MatchMain's static layout fields. Cells are numbered row by row. tileValues gives each cell's
 * value, and tileFaces tells whether a tile is face up. clear turns over every triple of equal
 * values. The tests check level progress, best scores and their restore by a fresh Start, and how
 * a mixed triple is turned back.
 */
package com.bradezo.gamespack.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.FromStart;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;
import com.bradezo.gamespack.match.MatchMain.TileFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import common.GameData;
import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    static void tap(View view, int cell) {
        // With 4 columns, cell 6 is row 1, column 2, and is tapped at x = 2.5 tileWidth and y =
        // hudHeight + 1.5 tileHeight.
        int row = cell / MatchMain.columns, col = cell % MatchMain.columns;
        // Only ACTION_UP is dispatched; the tests expect it alone to turn a tile.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (col + 0.5f) * MatchMain.tileWidth, MatchMain.hudHeight + (row + 0.5f) * MatchMain.tileHeight, 0));
    }

    static int value(int cell) {
        return MatchMain.tileValues[cell / MatchMain.columns][cell % MatchMain.columns];
    }

    static TileFace face(int cell) {
        return MatchMain.tileFaces[cell / MatchMain.columns][cell % MatchMain.columns];
    }

    /** Turns every triple, then lets the ticker take the win: it stores the best and loads the next board. */
    static int clear(View view) throws InterruptedException {
        int cells = MatchMain.rows * MatchMain.columns;
        // Values run from 0 to cells / 3 - 1, and each must appear three times. Tapping the cells
        // of one value in order therefore makes one matching triple, and each adds one to score.
        for (int v = 0; v < cells / 3; v++)
            for (int cell = 0; cell < cells; cell++)
                if (value(cell) == v)
                    tap(view, cell);
        assertEquals(cells / 3, MatchMain.score);
        // The last triple leaves after a second; the ticker then finishes the level.
        FromStart.await(() -> MatchMain.remainingTiles == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Returns the number of triples, which is also the score a full clear earns.
        return cells / 3;
    }

    @Test
    public void clearingTheBoardOpensTheNextLevelForGood() throws Exception {
        ActivityController<levels> picker = FromStart.picker(ViewIds.match_button);
        // Level 1 is locked before any clear.
        assertNull(FromStart.pick(picker.get(), 1));
        ActivityController<MatchMain> game = Robolectric.buildActivity(MatchMain.class, FromStart.pick(picker.get(), 0)).setup();
        // The picker is paused while the game runs, so resuming it later stands for returning from
        // the game.
        picker.pause();
        int triples = clear(game.get().findViewById(ViewIds.matchView));
        // Clearing level 0 moves to level 1 and records the score as level 0's best. The new board
        // starts face down.
        assertEquals(1, MatchMain.levelIndex);
        assertEquals(1, MatchMain.maxLevelReached);
        assertEquals(triples, MatchMain.bestScores[0]);
        assertEquals(TileFace.SHIRT, face(0));

        // The picker rebuilds its cells on return, showing the new level unlocked.
        assertTrue(levels.refreshPending);
        picker.resume();
        assertFalse(levels.refreshPending);
        assertNotNull(FromStart.pick(picker.get(), 1));

        game.pause().stop().destroy();
        MatchMain.maxLevelReached = 0;
        // The statics are wiped, so the new Start must rebuild maxLevelReached and bestScores from
        // what was saved.
        MatchMain.bestScores = null;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, MatchMain.maxLevelReached);
        assertEquals(triples, MatchMain.bestScores[0]);
    }

    @Test
    public void theLastLevelKeepsItsBestAndIsPlayedAgain() throws Exception {
        int last = MatchMain.levelSizes.length - 1;
        // The last level is saved as open so the picker lets it be picked.
        GameData.editor.putInt("MatchLastOpenLevel", last).commit();
        ActivityController<levels> picker = FromStart.picker(ViewIds.match_button);
        ActivityController<MatchMain> game = Robolectric.buildActivity(MatchMain.class, FromStart.pick(picker.get(), last)).setup();
        int triples = clear(game.get().findViewById(ViewIds.matchView));
        // Clearing the last level stays on it, with a full face-down board.
        assertEquals(last, MatchMain.levelIndex);
        assertEquals(TileFace.SHIRT, face(0));
        assertEquals(MatchMain.rows * MatchMain.columns, MatchMain.remainingTiles);

        game.pause().stop().destroy();
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(last, MatchMain.maxLevelReached);
        assertEquals(triples, MatchMain.bestScores[last]);
    }

    @Test
    public void aMixedTripleTurnsBackAndCountsATry() {
        // The level is set before the activity is built without an Intent, so it opens level 1.
        MatchMain.levelIndex = 1;
        View view = Robolectric.buildActivity(MatchMain.class).setup().get().findViewById(ViewIds.matchView);
        // b is the first cell from 1 whose value differs from cell 0. c is 1 or 2, whichever is
        // not b, and d is the first cell from 1 that is neither. For example, if value(1) differs,
        // then b = 1, c = 2 and d = 3.
        int b = 1;
        while (value(b) == value(0)) b++;
        int c = b == 1 ? 2 : 1, d = 1;
        while (d == b || d == c) d++;
        tap(view, 0);
        tap(view, b);
        // Two face-up tiles count no try yet. The third makes a triple and counts one, even though
        // it does not match.
        assertEquals(0, MatchMain.score);
        tap(view, c);
        assertEquals(TileFace.FACE, face(c));
        assertEquals(1, MatchMain.score);

        // A fourth tile settles the triple at once: all three turn face down again.
        tap(view, d);
        assertEquals(TileFace.SHIRT, face(0));
        assertEquals(TileFace.SHIRT, face(b));
        assertEquals(TileFace.SHIRT, face(c));
        assertEquals(TileFace.FACE, face(d));
        // The mixed triple leaves remainingTiles at 9.
        assertEquals(9, MatchMain.remainingTiles);
    }
}
