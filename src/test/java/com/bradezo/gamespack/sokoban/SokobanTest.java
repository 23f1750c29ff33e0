/*
 * Drives the Sokoban game through the app's real screens under Robolectric. open goes from Start
 * through the level picker to a started SokobanMain, and tap turns an offset from the player into
 * a touch at that cell's centre. The tests share static state on SokobanMain (gameState, moves,
 * currentLevel, lastOpenLevel) and on LevelList.entries, so each test resets or restores what it
 * relies on first. GameState's push, undo and serialization rules, and a solution for every level,
 * are checked on plain GameState objects with no activity.
 */
package com.bradezo.gamespack.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.Words;
import com.bradezo.gamespack.levels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import common.ViewIds;
import game.GameState;
import game.LevelList;
import support.UnityAdsHelper;

@RunWith(RobolectricTestRunner.class)
public class SokobanTest {

    /** Opens the picker from Start, taps a level cell, returns the game it starts. */
    private static ActivityController<SokobanMain> open(int cell) {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        UnityAdsHelper.savedTimeMs = 0; // Start's last tap time outlives earlier tests
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500)); // as StartTest.tap
        start.findViewById(ViewIds.sokoban_button).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        levels picker = Robolectric.buildActivity(levels.class, intent).setup().get();
        GridView grid = picker.findViewById(ViewIds.gridview);
        // The picker must show one cell per LevelList entry, so cell is a 0-based level index; it
        // is passed as both position and id.
        assertEquals(LevelList.entries.size(), grid.getAdapter().getCount());
        grid.performItemClick(null, cell, cell);
        // The intent the picker started carries the chosen level into SokobanMain, and setup runs
        // it through create and resume so its view is laid out before use.
        return Robolectric.buildActivity(SokobanMain.class, shadowOf(picker).getNextStartedActivity()).setup();
    }

    /** Taps the cell (dx, dy) away from the player. */
    private static void tap(SokobanView view, int dx, int dy) {
        GameState s = SokobanMain.gameState;
        int c = SokobanMain.cellSize;
        // The board is centred, so the left margin is half of the leftover width; then the target
        // column is added, and c / 2 moves to the cell centre. For example, a 1080-wide view with
        // 8 columns of 100 gives a margin of 140, and player column 1 plus dx 3 gives x = 140 +
        // 400 + 50 = 590.
        float x = (view.getWidth() - s.getWidth() * c) / 2 + (s.getPlayerX() + dx) * c + c / 2;
        float y = (view.getHeight() - s.getHeight() * c) / 2 + (s.getPlayerY() + dy) * c + c / 2;
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, and the assertions below expect that single down to move or
        // push.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void levelOneSolvedOpensLevelTwoWhichStaysUnlocked() {
        // Both statics outlive earlier tests, so the unlock goes back to level 1 and no old
        // GameState is reused.
        SokobanMain.lastOpenLevel = 0;
        SokobanMain.gameState = null;
        ActivityController<SokobanMain> game = open(0);
        SokobanView view = game.get().findViewById(ViewIds.sokobanView);
        assertTrue(view.getWidth() > 0);
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        // x, y is the centre of column 0, row 2 on an 8 by 5 board laid out like the centring in
        // tap, and x + c is the column to its right.
        int c = SokobanMain.cellSize, x = (view.getWidth() - 8 * c) / 2 + c / 2, y = (view.getHeight() - 5 * c) / 2 + 2 * c + c / 2;
        assertTrue(frame.getPixel(x + c, y) != frame.getPixel(x, y)); // floor beside the player

        tap(view, 0, -2); // above: a step up
        tap(view, 0, 1);  // below: back down
        tap(view, 3, 0);  // right: towards the box
        tap(view, 1, 0);  // pushes the box
        // Four taps give four moves, so a tap two or three cells away still takes one step. The
        // player went from column 1 to 2, then pushed the box from column 3 to 4.
        assertEquals(4, SokobanMain.moves);
        // Undo takes back only the push, leaving the player at column 2 and the box at column 3.
        game.get().undoButton.performClick();
        assertEquals(2, SokobanMain.gameState.getPlayerX());
        assertTrue(SokobanMain.gameState.hasBox(3, 2));
        // Reset restores the start position at column 1 and zeroes the move counter.
        game.get().resetButton.performClick();
        assertEquals(1, SokobanMain.gameState.getPlayerX());
        assertEquals(0, SokobanMain.moves);
        // From column 1, three steps right leave level 1 unsolved; the fourth lands the box on its
        // goal, which loads level 2 (7 wide) and unlocks it.
        for (int i = 0; i < 3; i++) tap(view, 1, 0);
        assertEquals(0, SokobanMain.currentLevel);
        tap(view, 1, 0);  // the box reaches the goal
        assertEquals(1, SokobanMain.currentLevel);
        assertEquals(1, SokobanMain.lastOpenLevel);
        assertEquals(3, SokobanMain.gameState.getPlayerX()); // level 2's map
        assertEquals(7, SokobanMain.gameState.getWidth());
        // The first session ends here, and the second half checks that the unlock was stored, not
        // only held in the static field.
        game.pause().stop().destroy();

        // Clearing the static means cell 1 opens only if the stored unlock is read back.
        SokobanMain.lastOpenLevel = 0;
        game = open(1); // Start reloads the saved unlock, so cell 1 opens
        assertEquals(1, SokobanMain.currentLevel);
        assertEquals(1, SokobanMain.lastOpenLevel);
        assertEquals(7, SokobanMain.gameState.getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonWordsFitWholeInTheirSquares() {
        Words.onNarrowAndWideScreens(px -> {
            SokobanMain game = open(0).get();
            assertEquals(px / 8, game.undoButton.getWidth());
            Words.readable(game, ViewIds.undoButton, ViewIds.resetButton);
        });
    }

    @Test
    public void pushesStopAtWallsAndBoxesAndUndoTakesThemBack() throws Exception {
        // The test level is added to a copy of the list, and finally puts the original back even
        // when an assertion fails, so other tests see the real levels.
        List<String[]> saved = LevelList.entries;
        LevelList.entries = new ArrayList<>(saved);
        LevelList.entries.add(new String[] {
                "######",
                "#@$$.#",
                "#.$ .#",
                "######"});
        try {
            // The player is at (1,1), boxes at (2,1), (3,1) and (2,2), and goals at (4,1), (1,2)
            // and (4,2).
            GameState s = new GameState(LevelList.entries.size() - 1);
            assertFalse(s.move(1, 0)); // box behind box
            assertFalse(s.move(-1, 0)); // wall
            // One step down to (1,2); then two right pushes carry the box from (2,2) to (4,2),
            // leaving the player at (3,2).
            assertTrue(s.move(0, 1));
            assertTrue(s.move(1, 0));
            assertTrue(s.move(1, 0));
            assertFalse(s.move(1, 0)); // box against the wall
            assertTrue(s.hasBox(4, 2));
            assertEquals(3, s.getPlayerX());

            // A round trip through Java serialization: the board and the undo history must both
            // survive it.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(s);
            s = (GameState) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
            assertTrue(s.hasBox(4, 2));
            assertEquals(3, s.getPlayerX());

            s.undo(); // the history came along
            assertEquals(2, s.getPlayerX());
            assertTrue(s.hasBox(3, 2));
            assertFalse(s.hasBox(4, 2));
            // The last two undos take back the first push and the step down. Three undos reach the
            // start, so the refused moves left no history.
            s.undo();
            s.undo();
            assertEquals(1, s.getPlayerY());
            assertTrue(s.hasBox(2, 2));
            assertFalse(s.isSolved());
        } finally {
            LevelList.entries = saved;
        }
    }

    @Test
    public void everyLevelIsSolvable() {
        // One string per level, each letter one step; a level passes only if every step succeeds,
        // no earlier step solves it, and the last one does.
        String[] solutions = {"RRRR", "LDLUURRRDRU", "LLUURRURDRDDLLUDLLUURR", "ULLDLURRRDLLRDL",
                "UURDLDRDLDRUUUURRRRDDLURULL"};
        // The solution count must match the level count, so a level added without a solution fails
        // here.
        assertEquals(solutions.length, LevelList.entries.size());
        for (int level = 0; level < solutions.length; level++) {
            GameState s = new GameState(level);
            for (char m : solutions[level].toCharArray()) {
                assertFalse(s.isSolved());
                // Letters map to (dx, dy): L is (-1, 0), R (1, 0), U (0, -1), D (0, 1); any other
                // letter gives (0, 0).
                assertTrue(s.move(m == 'L' ? -1 : m == 'R' ? 1 : 0, m == 'U' ? -1 : m == 'D' ? 1 : 0));
            }
            assertTrue("level " + (level + 1), s.isSolved());
        }
    }
}
