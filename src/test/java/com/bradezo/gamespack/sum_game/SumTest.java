/*
 * Tests the sum game by opening it from Start, reading GameView's private fields by reflection,
 * and dragging across cells with touch events at their centres. A drag starts with ACTION_DOWN,
 * grows with ACTION_MOVE and is judged on ACTION_UP; render draws one frame so the view's
 * per-frame hooks run between steps. pathTo searches the live grid for a short drag that reaches
 * the current target, so targets 1 to 150 can be played through in turn.
 */
package com.bradezo.gamespack.sum_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.GameData;
import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SumTest {

    static GameView openFromStart() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.sum_button);
        Intent intent = shadowOf(start).getNextStartedActivity();
        SumActivity game = Robolectric.buildActivity(SumActivity.class, intent).setup().get();
        // Idling the main looper lets the fragment transaction commit, so the fragment's view
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GameView view = (GameView) game.getSupportFragmentManager()
                .findFragmentById(ViewIds.fragmentContainer).getView();
        render(view);
        return view;
    }

    static void render(GameView view) {
        // Draws into an offscreen bitmap the size of the view, so the view must already be laid
        // out: createBitmap throws on a zero width or height.
        view.renderFrame(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static Object get(GameView view, String name) throws Exception {
        // getDeclaredField finds only fields declared in GameView itself, not inherited ones;
        // setAccessible lifts the private check.
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    static void touch(GameView view, int action, Cell cell) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, cell.getCenterX(), cell.getCenterY(), 0);
        view.dispatchTouchEvent(event);
        // The event came from the MotionEvent pool, so it goes back there once dispatched.
        event.recycle();
    }

    @Test
    public void reachingTheTargetScoresRaisesItAndTheBestSurvives() throws Exception {
        GameView view = openFromStart();
        // A 6 by 5 grid, and the first target is 1.
        Cell[][] cells = (Cell[][]) get(view, "cells");
        assertEquals(6, cells.length);
        assertEquals(5, cells[0].length);
        assertEquals(1, get(view, "target"));
        // Two diagonal neighbours are set to 3 and -2, so together they make the target 1.
        cells[3][2].setValue(3);
        cells[4][3].setValue(-2);
        touch(view, MotionEvent.ACTION_DOWN, cells[3][2]);
        touch(view, MotionEvent.ACTION_MOVE, cells[4][3]);
        // The second move onto the same cell must not add it again, so currentSum stays 1 (a
        // long).
        touch(view, MotionEvent.ACTION_MOVE, cells[4][3]);
        assertEquals(1L, get(view, "currentSum"));
        assertTrue(cells[4][3].getLifetime() > 0);
        touch(view, MotionEvent.ACTION_UP, cells[4][3]);
        render(view);

        // Hitting target 1 scores 2 and raises the target to 2, and the best score is already
        // saved in preferences by the end of the drag.
        assertEquals(2, get(view, "score"));
        assertEquals(2, get(view, "target"));
        // Refilled: every cell grows in again.
        assertEquals(1L, cells[4][3].getLifetime());
        assertFalse(cells[4][3].isSelected());
        assertEquals(2, GameData.preferences.getInt("SumGameBestScore", 0));

        // A new game starts at score 0 but reads the stored best back.
        GameView again = openFromStart();
        assertEquals(0, get(again, "score"));
        assertEquals(2, get(again, "bestScore"));
    }

    @Test
    public void offTargetDoesNotScoreAndSteppingBackTrims() throws Exception {
        GameView view = openFromStart();
        Cell[][] cells = (Cell[][]) get(view, "cells");
        // 3 - 2 + 4 = 5 misses the target 1.
        cells[2][0].setValue(3);
        cells[2][1].setValue(-2);
        cells[2][2].setValue(4);
        touch(view, MotionEvent.ACTION_DOWN, cells[2][0]);
        touch(view, MotionEvent.ACTION_MOVE, cells[2][1]);
        touch(view, MotionEvent.ACTION_MOVE, cells[2][2]);
        touch(view, MotionEvent.ACTION_UP, cells[2][2]);
        assertEquals(0, get(view, "score"));
        assertEquals(1, get(view, "target"));
        // A missed drag leaves the cells unchanged, so the 4 is still there.
        assertEquals(4L, cells[2][2].getValue());

        // Back onto the middle cell drops the 4, leaving 3 - 2 = 1, the target.
        touch(view, MotionEvent.ACTION_DOWN, cells[2][0]);
        touch(view, MotionEvent.ACTION_MOVE, cells[2][1]);
        touch(view, MotionEvent.ACTION_MOVE, cells[2][2]);
        touch(view, MotionEvent.ACTION_MOVE, cells[2][1]);
        assertFalse(cells[2][2].isSelected());
        touch(view, MotionEvent.ACTION_UP, cells[2][1]);
        assertEquals(2, get(view, "score"));
        assertEquals(2, get(view, "target"));
    }

    /** Two neighbours that add up to the target, or a cell holding it between two that cancel out. */
    static Cell[] pathTo(Cell[][] cells, long target) {
        // Pairs come first: near counts diagonals, and a != b stops one cell being used twice.
        for (Cell a : all(cells))
            for (Cell b : all(cells))
                if (a != b && near(a, b) && a.getValue() + b.getValue() == target) return new Cell[] {a, b};
        // Otherwise it looks for a cell equal to the target between two distinct neighbours that
        // cancel, such as 5 and -5, dragged a, m, c. The search is cubic, so 30 cells give 27,000
        // triples; it returns null if neither shape exists.
        for (Cell m : all(cells))
            for (Cell a : all(cells))
                for (Cell c : all(cells))
                    if (m.getValue() == target && a != c && a != m && c != m && near(a, m) && near(c, m)
                            && a.getValue() + c.getValue() == 0) return new Cell[] {a, m, c};
        return null;
    }

    static List<Cell> all(Cell[][] cells) {
        List<Cell> list = new ArrayList<>();
        for (Cell[] row : cells) list.addAll(Arrays.asList(row));
        return list;
    }

    static boolean near(Cell a, Cell b) {
        // True for the eight surrounding cells and also for a cell with itself, which callers rule
        // out.
        return Math.abs(a.getRow() - b.getRow()) <= 1 && Math.abs(a.getColumn() - b.getColumn()) <= 1;
    }

    @Test
    public void everyNewTargetCanBeReached() throws Exception {
        GameView view = openFromStart();
        Cell[][] cells = (Cell[][]) get(view, "cells");
        for (int target = 1; target <= 150; target++) {
            // Each success must raise the target by exactly one.
            assertEquals(target, get(view, "target"));
            Cell[] path = pathTo(cells, target);
            assertNotNull("nothing adds up to " + target, path);
            for (int i = 0; i < path.length; i++)
                touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, path[i]);
            // Lifting on the last cell of the path submits it.
            touch(view, MotionEvent.ACTION_UP, path[path.length - 1]);
        }
    }
}
