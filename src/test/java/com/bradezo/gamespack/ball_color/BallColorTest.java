/*
 * Plays the ball-colour counting game one frame at a time. `open` goes from Start through the
 * picker, calls the game view's surface callbacks by hand, and then stops and joins the real draw
 * thread, so the test can read its ball list through reflection and call `drawFrame` itself.
 * Picking the colour with the most balls moves on a level (10 balls at level 0, 15 at level 1, 55
 * at the last level, which repeats). Any other colour deals the same level again, and a level
 * change must leave the thread's running flag set.
 */
package com.bradezo.gamespack.ball_color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.DisplayMetrics;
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

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import common.GameData;
import common.ViewIds;
import model.Ball;
import support.ScreenMetrics;

@RunWith(RobolectricTestRunner.class)
public class BallColorTest {
    private BallColorView view;
    private BallColorThread thread;
    /**
     * The same 480 × 800 size is given to `surfaceChanged`, so frames drawn here cover the whole
     * surface.
     */
    private final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

    /** Start's count button, the picker's first level, then the surface callbacks; the test draws the frames itself. */
    private ActivityController<BallColorMain> open(int level) throws InterruptedException {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.count_button);
        levels picker = Robolectric.buildActivity(levels.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((GridView) picker.findViewById(ViewIds.gridview)).performItemClick(null, level, 0);
        ActivityController<BallColorMain> game =
                Robolectric.buildActivity(BallColorMain.class, shadowOf(picker).getNextStartedActivity()).setup();
        // The game view is the first child of the board, which is the first child of the content
        // frame.
        ViewGroup board = (ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        view = (BallColorView) board.getChildAt(0);
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
        // The draw thread is read from a static field once the surface callbacks have run.
        thread = ReflectionHelpers.getStaticField(BallColorView.class, "gameThread");
        thread.setRunning(false);
        // Stopping and joining the thread keeps it from drawing or changing balls while the test
        // reads them.
        thread.join();
        return game;
    }

    private List<Ball> balls() {
        return ReflectionHelpers.getField(thread, "balls");
    }

    private int[] tally() {
        // Counts balls per colour index, from 0 to `colorCount` - 1.
        int[] tally = new int[BallColorMain.colorCount];
        for (Ball ball : balls()) tally[ball.color]++;
        return tally;
    }

    private int top() {
        int[] tally = tally();
        int top = 0;
        // Only a strictly larger count replaces the current top, so ties keep the lowest index: a
        // tally of {3, 4, 4} gives 1.
        for (int i = 0; i < tally.length; i++) if (tally[i] > tally[top]) top = i;
        return top;
    }

    /** Picks a colour, checks the result image drawn over the board, then lets the timer act. */
    private void pick(BallColorMain game, int colour, Bitmap result) {
        game.buttons[colour].performClick();
        // Draws one frame by hand, which puts the result image over the board.
        thread.drawFrame(new Canvas(screen));
        DisplayMetrics metrics = ScreenMetrics.getMetrics();
        assertEquals(result.getPixel(result.getWidth() / 2, result.getHeight() / 2),
                screen.getPixel(metrics.widthPixels / 2, metrics.heightPixels / 2));
        // Advances the main looper by a second, so the timer started by the pick applies the level
        // change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void colourWithMostBallsWinsTheLevelAndBackLeaves() throws InterruptedException {
        ActivityController<BallColorMain> game = open(0);
        assertEquals(10, balls().size());
        pick(game.get(), top(), GameData.right);
        assertEquals(1, BallColorMain.levelIndex);
        assertEquals(1, BallColorMain.highestLevel);
        assertEquals(15, balls().size());

        game.get().onBackPressed();
        // `surfaceDestroyed` runs on its own daemon thread, so a hang fails after the 2 s join
        // instead of blocking the run.
        Thread destroy = new Thread(() -> view.surfaceDestroyed(view.getHolder()));
        destroy.setDaemon(true);
        destroy.start();
        destroy.join(2000);
        assertFalse("surfaceDestroyed hangs after Back", destroy.isAlive());
        game.pause().stop().destroy();
        // The static is cleared, so only the value a new Start restores can bring it back to 1.
        BallColorMain.highestLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, BallColorMain.highestLevel);
    }

    @Test
    public void theLastLevelClearedIsPlayedAgain() throws InterruptedException {
        int last = BallColorMain.levelTable.length - 1;
        // Saves the last index under `CountLastOpenLevel` before Start runs, so `open` can pick
        // the last cell.
        GameData.editor.putInt("CountLastOpenLevel", last).commit();
        ActivityController<BallColorMain> game = open(last);
        pick(game.get(), top(), GameData.right);
        assertEquals(last, BallColorMain.levelIndex);
        assertEquals(last, BallColorMain.highestLevel);
        assertEquals(55, balls().size());
    }

    @Test
    public void otherColourReplaysTheLevel() throws InterruptedException {
        ActivityController<BallColorMain> game = open(0);
        int[] tally = tally();
        int fewest = 0;
        // Like `top`, a tie keeps the lowest index.
        for (int i = 0; i < tally.length; i++) if (tally[i] < tally[fewest]) fewest = i;
        List<Ball> before = balls();
        pick(game.get(), fewest, GameData.wrong);
        assertEquals(0, BallColorMain.levelIndex);
        assertEquals(0, BallColorMain.highestLevel);
        // The replay must hold a new list object, not the old one again.
        assertNotSame(before, balls());
        assertEquals(10, balls().size());
    }

    /** A thread told to stop between two frames ends for good: the level change must not tell it. */
    @Test
    public void aLevelChangeLeavesTheDrawThreadRunning() throws InterruptedException {
        ActivityController<BallColorMain> game = open(0);
        // `open` stopped the thread, so the flag is set again to see whether the level change
        // clears it.
        thread.setRunning(true);
        // The watcher holds the holder lock, so restart() waits for it; then it reads the flag.
        Thread main = Thread.currentThread();
        // The click is not made until the watcher holds the holder's lock.
        CountDownLatch held = new CountDownLatch(1);
        boolean[] running = new boolean[1];
        // The watcher spins until the main thread is BLOCKED on the holder's lock inside the level
        // change. It then reads the flag while it still holds the lock, which is the point the
        // level change is waiting to pass.
        Thread watcher = new Thread(() -> {
            synchronized (view.getHolder()) {
                held.countDown();
                while (main.getState() != Thread.State.BLOCKED) Thread.onSpinWait();
                running[0] = ReflectionHelpers.getField(thread, "running");
            }
        });
        watcher.start();
        held.await();
        game.get().buttons[0].performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        watcher.join();
        assertTrue(running[0]);
    }
}
