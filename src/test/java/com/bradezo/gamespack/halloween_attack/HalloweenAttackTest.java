/*
 * Robolectric tests for Halloween Attack that reach the game through Start and the level picker,
 * then stop its game thread. Frames are stepped by hand, so sprites move and blasts spread only
 * when the test calls frame. Enemy sprites are read by reflection and moved to fixed spots, which
 * makes each chain of blasts predictable. The tests then check level, maxLevel, enemyCount,
 * stepsUsed and gridSize on HalloweenAttackMain.
 */
package com.bradezo.gamespack.halloween_attack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.StartTest;
import com.bradezo.gamespack.levels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import common.GameData;
import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class HalloweenAttackTest {
    private HalloweenAttackView view;
    private GameThread thread;
    /**
     * The canvas matches the 480 × 800 size passed to surfaceChanged, so drawFrame draws into the
     * same area the view was told about.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    /** Start's button, the picker's first level, then the surface callbacks; the test draws the frames itself. */
    private ActivityController<HalloweenAttackMain> open(int level) throws InterruptedException {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.attack_button);
        levels picker = Robolectric.buildActivity(levels.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((GridView) picker.findViewById(ViewIds.gridview)).performItemClick(null, level, 0);
        ActivityController<HalloweenAttackMain> game =
                Robolectric.buildActivity(HalloweenAttackMain.class, shadowOf(picker).getNextStartedActivity()).setup();
        // The game view is the first child of the activity's content frame.
        view = (HalloweenAttackView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        // The surface callbacks are called by hand, after which the view holds its thread in the
        // static field gameThread.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
        thread = ReflectionHelpers.getStaticField(HalloweenAttackView.class, "gameThread");
        // The thread is stopped and joined before returning, so no frame runs on it while the test
        // moves sprites and draws its own frames.
        thread.setRunning(false);
        thread.join();
        return game;
    }

    private List<Sprite> sprites() {
        // This is the thread's sprite list. clearTheLevel compares its identity to tell when a new
        // level's list has replaced it.
        return ReflectionHelpers.getField(thread, "sprites");
    }

    private void tap(int x, int y) {
        // Only an ACTION_UP is sent; the tests expect each one to set off a blast and count one
        // step.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void frame() {
        // One frame updates the sprites, then draws them onto the test canvas.
        thread.updateSprites();
        thread.drawFrame(canvas);
    }

    /** Lines the enemies up in rows of 20 a quarter cell apart, far longer than one blast reaches, and blasts the first. */
    private void clearTheLevel() {
        List<Sprite> enemies = sprites();
        for (int i = 0; i < enemies.size(); i++) {
            // Enemy i goes to column i % 20 and row i / 20 of a grid a quarter cell apart. With a
            // cell of 40, enemy 21 lands at (50, 410).
            enemies.get(i).x = 40 + i % 20 * HalloweenAttackMain.cellSize / 4;
            enemies.get(i).y = 400 + i / 20 * HalloweenAttackMain.cellSize / 4;
        }
        tap(40, 400);
        // Frames run until sprites() returns a new list, which happens when the next level loads,
        // with a cap of 100 frames.
        for (int i = 0; i < 100 && sprites() == enemies; i++) frame();
    }

    @Test
    public void oneBlastChainsThroughEveryEnemyToTheNextLevel() throws InterruptedException {
        ActivityController<HalloweenAttackMain> game = open(0);
        // Level 0 has 20 enemies. Clearing it moves to level 1 with 21 enemies and resets the
        // steps.
        assertEquals(20, sprites().size());
        clearTheLevel();
        assertEquals(1, HalloweenAttackMain.level);
        assertEquals(1, HalloweenAttackMain.maxLevel);
        assertEquals(21, HalloweenAttackMain.enemyCount);
        assertEquals(21, sprites().size());
        assertEquals(0, HalloweenAttackMain.stepsUsed);

        // Back press finishes the activity. After it is destroyed, maxLevel is zeroed and a fresh
        // Start must read 1 back.
        game.get().onBackPressed();
        view.surfaceDestroyed(view.getHolder());
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        HalloweenAttackMain.maxLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, HalloweenAttackMain.maxLevel);
    }

    @Test
    public void blastChainsToNeighboursOnlyAndUsedUpStepsReplayTheLevel() throws InterruptedException {
        open(0);
        List<Sprite> enemies = sprites();
        int cell = HalloweenAttackMain.cellSize;
        for (Sprite enemy : enemies) {
            // Every enemy is first moved to the far corner, out of reach of a blast at (40, 100).
            enemy.x = 440;
            enemy.y = 760;
        }
        enemies.get(0).x = 40 + cell / 2;   // within the blast's reach
        enemies.get(0).y = 100;
        enemies.get(1).x = 40 + cell;       // beyond it, within the first enemy's
        enemies.get(1).y = 100;
        tap(40, 100);
        frame();
        // Enemy 1 is a whole cell from the tap, so it dies only because enemy 0's blast reaches
        // it. Enemy 2 stays in the corner, which leaves 18.
        assertTrue(enemies.get(0).dying);
        assertTrue(enemies.get(1).dying);
        assertFalse(enemies.get(2).dying);
        assertEquals(18, HalloweenAttackMain.enemyCount);

        // The first tap plus nine more use up all the steps, so stepsUsed equals stepLimit.
        for (int i = 0; i < 9; i++) tap(40, 100);
        assertEquals(HalloweenAttackMain.stepLimit, HalloweenAttackMain.stepsUsed);
        // With the steps used up and enemies left, the level restarts: stepsUsed, level and
        // maxLevel return to 0 with a fresh set of 20 enemies.
        for (int i = 0; i < 100 && HalloweenAttackMain.stepsUsed > 0; i++) frame();
        assertEquals(0, HalloweenAttackMain.stepsUsed);
        assertEquals(0, HalloweenAttackMain.level);
        assertEquals(0, HalloweenAttackMain.maxLevel);
        assertEquals(20, HalloweenAttackMain.enemyCount);
        assertEquals(20, sprites().size());
    }

    @Test
    public void aNewLevelTakesItsGridSizeAndTheLastLevelIsPlayedAgain() throws InterruptedException {
        int last = HalloweenAttackMain.levelTable.length - 1;
        // Saving the last level as open lets the picker start both level 20 and the last level.
        GameData.editor.putInt("AttackLastOpenLevel", last).commit();
        open(20);
        // Level 20 plays on a grid of 10 and level 21 on a grid of 9.
        assertEquals(10, HalloweenAttackMain.gridSize);
        clearTheLevel();
        assertEquals(21, HalloweenAttackMain.level);
        assertEquals(9, HalloweenAttackMain.gridSize);

        open(last);
        clearTheLevel();
        // Clearing the last level replays it: level and maxLevel stay at the last level, and its
        // 40 enemies come back.
        assertEquals(last, HalloweenAttackMain.level);
        assertEquals(last, HalloweenAttackMain.maxLevel);
        assertEquals(40, HalloweenAttackMain.enemyCount);
        assertEquals(40, sprites().size());
    }
}
