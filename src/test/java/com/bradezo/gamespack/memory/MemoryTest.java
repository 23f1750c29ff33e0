/*
 * Robolectric tests for the memory game that drive MemoryMain's static board through touch events
 * on its game view and then read the static fields back. tap, id and state all map a cell index to
 * a row and column in the same row-major way. clear tap-matches every pair and then waits for the
 * level to end. The tests cover unlocking the next level in the picker, reloading progress through
 * Start, replaying the last level, a mismatched pair, and ending the previous pair's timer. All of
 * them depend on static state in MemoryMain, so each test sets the fields it relies on.
 */
package com.bradezo.gamespack.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.FromStart;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;
import com.bradezo.gamespack.memory.MemoryMain.CardState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import common.GameData;
import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MemoryTest {

    /**
     * Turns a row-major cell index into a touch at the cell's centre, below the top bar. With 4
     * columns, cell 6 is row 1, column 2, so the touch lands at x = 2.5 * cellWidth and y =
     * topBarHeight + 1.5 * cellHeight. Only an ACTION_UP is sent, with no matching down.
     */
    static void tap(View view, int cell) {
        int row = cell / MemoryMain.columns, col = cell % MemoryMain.columns;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (col + 0.5f) * MemoryMain.cellWidth, MemoryMain.topBarHeight + (row + 0.5f) * MemoryMain.cellHeight, 0));
    }

    /**
     * Uses the same row-major mapping as tap, so an index names the same card in tap, id and
     * state.
     */
    static int id(int cell) {
        return MemoryMain.cardIds[cell / MemoryMain.columns][cell % MemoryMain.columns];
    }

    static CardState state(int cell) {
        return MemoryMain.cardStates[cell / MemoryMain.columns][cell % MemoryMain.columns];
    }

    /** Turns every pair, then lets the ticker take the win: it stores the best and loads the next board. */
    static int clear(View view) throws InterruptedException {
        // For each card a, the inner loop finds the later card with the same id and taps the two
        // in a row. Each pair therefore costs exactly one move, which the moves assertion below
        // checks.
        int cells = MemoryMain.rows * MemoryMain.columns;
        for (int a = 0; a < cells; a++)
            for (int b = a + 1; b < cells; b++)
                if (id(a) == id(b)) {
                    tap(view, a);
                    tap(view, b);
                }
        assertEquals(cells / 2, MemoryMain.moves);
        // The last pair leaves after a second; the ticker then finishes the level.
        FromStart.await(() -> MemoryMain.cardsLeft == 0);
        // Moves the main looper on by a second so the work the ticker posts after the last pair
        // can run and finish the level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Returns the pair count, which is the fewest moves possible; the tests expect the stored
        // best to equal it.
        return cells / 2;
    }

    @Test
    public void clearingTheBoardOpensTheNextLevelForGood() throws Exception {
        ActivityController<levels> picker = FromStart.picker(ViewIds.memory_button);
        // Level 1 cannot be picked yet, so the unlock checked later comes from this win.
        assertNull(FromStart.pick(picker.get(), 1));
        ActivityController<MemoryMain> game = Robolectric.buildActivity(MemoryMain.class, FromStart.pick(picker.get(), 0)).setup();
        // Pausing the picker lets its later resume behave like a return from the game.
        picker.pause();
        int pairs = clear(game.get().findViewById(ViewIds.gameView));
        assertEquals(1, MemoryMain.levelIndex);
        assertEquals(1, MemoryMain.highestLevel);
        assertEquals(pairs, MemoryMain.bestScores[0]);
        assertEquals(CardState.SHIRT, state(0));

        // The picker rebuilds its cells on return, showing the new level unlocked.
        assertTrue(levels.refreshPending);
        picker.resume();
        assertFalse(levels.refreshPending);
        assertNotNull(FromStart.pick(picker.get(), 1));

        // The game is destroyed and the static progress wiped, so the values seen after Start is
        // rebuilt must have been read back from storage.
        game.pause().stop().destroy();
        MemoryMain.highestLevel = 0;
        MemoryMain.bestScores = null;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, MemoryMain.highestLevel);
        assertEquals(pairs, MemoryMain.bestScores[0]);
    }

    @Test
    public void theLastLevelKeepsItsBestAndIsPlayedAgain() throws Exception {
        int last = MemoryMain.levelSizes.length - 1;
        // Stores the last level as the last open one, so the picker allows that cell to be picked.
        GameData.editor.putInt("LastOpenLevel", last).commit();
        ActivityController<levels> picker = FromStart.picker(ViewIds.memory_button);
        ActivityController<MemoryMain> game = Robolectric.buildActivity(MemoryMain.class, FromStart.pick(picker.get(), last)).setup();
        int pairs = clear(game.get().findViewById(ViewIds.gameView));
        // There is no level after the last, so the index stays put, play resumes and the cards are
        // face down again.
        assertEquals(last, MemoryMain.levelIndex);
        assertEquals(MemoryMain.GamePhase.PLAY, MemoryMain.phase);
        assertEquals(CardState.SHIRT, state(0));

        game.pause().stop().destroy();
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(last, MemoryMain.highestLevel);
        assertEquals(pairs, MemoryMain.bestScores[last]);
    }

    @Test
    public void aDifferentPairTurnsBackAndCountsATry() {
        // Chooses level 1 directly, because this activity is built without a picker intent.
        MemoryMain.levelIndex = 1;
        View view = Robolectric.buildActivity(MemoryMain.class).setup().get().findViewById(ViewIds.gameView);
        // b is the first card whose id differs from card 0's, and c is whichever of cells 1 and 2
        // is neither 0 nor b. If card 1 matches card 0, then b = 2 and c = 1; otherwise b = 1 and
        // c = 2.
        int b = 1;
        while (id(b) == id(0)) b++;
        int c = b == 1 ? 2 : 1;
        tap(view, 0);
        tap(view, b);
        assertEquals(CardState.FACE, state(b));
        assertEquals(1, MemoryMain.moves);

        // A third card settles the pair at once: both turn face down again.
        tap(view, c);
        assertEquals(CardState.SHIRT, state(0));
        assertEquals(CardState.SHIRT, state(b));
        assertEquals(CardState.FACE, state(c));
        assertEquals(1, MemoryMain.moves);
        // Six cards are still on the board, so the mismatched pair took nothing off.
        assertEquals(6, MemoryMain.cardsLeft);
    }

    @Test
    public void theNextPairEndsTheLastPairsTimer() {
        MemoryMain.levelIndex = 1;
        MemoryView view = Robolectric.buildActivity(MemoryMain.class).setup().get().findViewById(ViewIds.gameView);
        tap(view, 0);
        tap(view, 1);
        // The timer is captured after the first pair; the second pair, tapped next, has to end it.
        Timer last = view.flipTimer;
        tap(view, 2);
        tap(view, 3);
        // The earlier pair's timer thread is ended, not left waiting for ever.
        try {
            // A java.util.Timer that has been cancelled throws IllegalStateException on schedule,
            // so reaching fail means the old timer is still alive.
            last.schedule(new TimerTask() { public void run() {} }, 0);
            fail("the last pair's timer still runs");
        } catch (IllegalStateException cancelled) {
        } finally {
            // Cancels the view's remaining tasks even when the test fails, so no timer outlives
            // the test.
            view.cancelTasks();
        }
    }
}
