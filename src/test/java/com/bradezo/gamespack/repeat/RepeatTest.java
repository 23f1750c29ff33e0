/*
 * Robolectric tests for the repeat game, which light a sequence of grid cells that the player must
 * then tap back in order. Each test advances the main looper's clock so the timed show steps run
 * without real waiting. It then taps cells by turning grid positions into screen pixels and reads
 * or sets RepeatMain's static fields (sequence, cellStates, gameState, sequencePos, level,
 * unlockedLevel) directly, so the steps within a test must keep their order. One test checks that
 * a correct round unlocks the next level for good. The other checks that taps during the show are
 * ignored and a wrong tap replays the same level.
 */
package com.bradezo.gamespack.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.FromStart;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;
import com.bradezo.gamespack.repeat.RepeatMain.CellState;
import com.bradezo.gamespack.repeat.RepeatMain.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RepeatTest {

    /**
     * Shared shadow of the main looper; idleFor moves its simulated clock forward and runs every
     * message posted for that span, which is how both tests step through the show.
     */
    static final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /**
     * A Point's x is the row and its y the column, so the event's x pixel comes from cell.y and
     * its y pixel from cell.x, offset by gridTop; the 0.5 lands in the cell's middle, e.g. cell
     * (1, 2) becomes (2.5 * cellWidth, gridTop + 1.5 * cellHeight). Only ACTION_UP is sent, and
     * the tests rely on the view acting on that alone.
     */
    static void tap(View view, Point cell) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (cell.y + 0.5f) * RepeatMain.cellWidth,
                RepeatMain.gridTop + (cell.x + 0.5f) * RepeatMain.cellHeight, 0));
    }

    @Test
    public void repeatingTheSequenceOpensTheNextLevelForGood() throws Exception {
        ActivityController<levels> picker = FromStart.picker(ViewIds.repeat_button);
        // Level 1 gives no intent before any win, which is how the test sees that it is still
        // locked.
        assertNull(FromStart.pick(picker.get(), 1));
        // The game starts from the intent that picking level 0 returns; pausing the picker then
        // lets its resume be checked after the win.
        ActivityController<RepeatMain> game = Robolectric.buildActivity(RepeatMain.class, FromStart.pick(picker.get(), 0)).setup();
        picker.pause();
        View view = game.get().findViewById(ViewIds.repeatView);
        Point[] sequence = RepeatMain.sequence;
        assertEquals(RepeatMain.sequenceLengths[0], sequence.length);

        // The game lights the first step, then lets the player tap once the whole sequence is shown.
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(CellState.CORRECT, RepeatMain.cellStates[sequence[0].x][sequence[0].y]);
        // Each step takes 500 ms lit and 500 ms dark, so 2 * length * 500 ms covers the whole
        // show; a 3-step sequence needs 3000 ms.
        looper.idleFor(Duration.ofMillis(500 * 2 * sequence.length));
        assertEquals(GameState.START, RepeatMain.gameState);

        for (Point step : sequence)
            tap(view, step);
        // await polls until the win is seen rather than assuming it is set during the tap dispatch
        // itself.
        FromStart.await(() -> RepeatMain.gameState == GameState.WIN);
        assertEquals(GameState.WIN, RepeatMain.gameState);
        // A further second of looper time lets the game move on to level 1, unlock it and start
        // showing its sequence.
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals(1, RepeatMain.level);
        assertEquals(1, RepeatMain.unlockedLevel);
        assertEquals(GameState.SHOW, RepeatMain.gameState);

        // The picker rebuilds its cells on return, showing the new level unlocked.
        assertTrue(levels.refreshPending);
        picker.resume();
        assertFalse(levels.refreshPending);
        assertNotNull(FromStart.pick(picker.get(), 1));

        // The back key finishes the game. With the static unlockedLevel cleared afterwards, a
        // fresh Start activity brings it back to 1, so the unlock was stored outside the static
        // field.
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        RepeatMain.unlockedLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, RepeatMain.unlockedLevel);
    }

    @Test
    public void aWrongTapEndsTheRoundAndTheLevelIsShownAgain() throws Exception {
        // Level 2 is set and unlocked directly, so the game opens without the picker.
        RepeatMain.level = 2;
        RepeatMain.unlockedLevel = 2;
        View view = Robolectric.buildActivity(RepeatMain.class).setup().get().findViewById(ViewIds.repeatView);
        Point first = RepeatMain.sequence[0];

        // Taps while the sequence is shown are ignored.
        tap(view, mismatch(first));
        assertEquals(GameState.SHOW, RepeatMain.gameState);
        // One extra 500 ms covers the first lit step on top of the full show: (2 * length + 1) *
        // 500 ms.
        looper.idleFor(Duration.ofMillis(500 * (2 * RepeatMain.sequence.length + 1)));
        assertEquals(GameState.START, RepeatMain.gameState);

        tap(view, first);
        // A correct tap moves sequencePos to 1; waiting for the cell to return to FACE keeps the
        // next tap from landing while it is still lit.
        assertEquals(1, RepeatMain.sequencePos);
        FromStart.await(() -> RepeatMain.cellStates[first.x][first.y] == CellState.FACE);
        // A wrong second tap ends the round. The correct tap that follows is not counted, and
        // sequencePos is back at 0.
        tap(view, mismatch(RepeatMain.sequence[1]));
        assertEquals(GameState.GAME_OVER, RepeatMain.gameState);
        tap(view, RepeatMain.sequence[1]);
        assertEquals(0, RepeatMain.sequencePos);

        // After a second the same level replays, with unlockedLevel unchanged and the show started
        // again.
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals(2, RepeatMain.level);
        assertEquals(2, RepeatMain.unlockedLevel);
        assertEquals(GameState.SHOW, RepeatMain.gameState);
        looper.idleFor(Duration.ofMillis(500 * (2 * RepeatMain.sequence.length + 1)));
        assertEquals(GameState.START, RepeatMain.gameState);
    }

    /**
     * Keeps the row and takes the next column, wrapping through colCount, so with 4 columns (2, 3)
     * becomes (2, 0); the result differs from step whenever there is more than one column.
     */
    static Point mismatch(Point step) {
        return new Point(step.x, (step.y + 1) % RepeatMain.colCount);
    }
}
