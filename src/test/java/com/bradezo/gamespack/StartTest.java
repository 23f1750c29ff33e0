/*
 * Checks Start's menu and the level picker through Robolectric: which game buttons show, the
 * one-second guard that drops a quick second tap, the Back confirmation dialog, the effect switch
 * restored on a new launch, the contrast of button words on their shapes, which picker levels
 * open, and the picker's reuse of numbered cell bitmaps. Other test classes share the static `tap`
 * helper. Tests set static game state such as `highestLevel` and `effectOn` directly, and one
 * restores `shapeEnabled` in a `finally` block.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.puzzle.PuzzleMain;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import common.GameData;
import common.ViewIds;
import support.GameConfig;
import support.UnityAdsHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Taps a Start button the way a user does, more than a second after the last tap. */
    public static void tap(Start start, int id) {
        // A last tap kept from an earlier test's clock would block this one.
        if (UnityAdsHelper.savedTimeMs > SystemClock.elapsedRealtime()) UnityAdsHelper.savedTimeMs = 0;
        // `savedTimeMs` is now at most the clock, so after this advance at least 1.5 s separates
        // the click from the last tap. For example, a last tap at 10 000 ms is followed by a click
        // at 11 500 ms or later.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        start.findViewById(id).performClick();
    }

    @Test
    public void menuShowsEnabledGamesAndOpensThePicker() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(ViewIds.memory_button).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(ViewIds.hexagon_button).getVisibility());
        // A game that is not enabled is removed from the layout, not just hidden.
        assertEquals(View.GONE, start.findViewById(ViewIds.word_button).getVisibility());

        tap(start, ViewIds.memory_button);
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(levels.class.getName(), intent.getComponent().getClassName());
        // The -1 default makes a missing "Game" extra fail the comparison with the ordinal.
        assertEquals(Start.GameKind.MEMORY.ordinal(), intent.getIntExtra("Game", -1));

        // A second tap within a second is dropped.
        start.findViewById(ViewIds.match_button).performClick();
        // `getNextStartedActivity` pops the queue, and the memory intent was already taken above,
        // so null means the match click started nothing.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeClosing() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // `onKeyDown` is called directly; no key event is dispatched through the window.
        start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the dialog's posted click handling before the activity's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(start.isFinishing());

        start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A fresh dialog appears for the second Back, so the latest one is read again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }

    @Test
    public void effectSwitchSurvivesARestart() {
        ActivityController<Start> first = Robolectric.buildActivity(Start.class).setup();
        first.get().findViewById(ViewIds.effect_button).performClick();
        assertFalse(GameData.effectOn);
        // The first Start is taken through its full teardown before a second one is built.
        first.pause().stop().destroy();

        // The static is set back to true by hand, so a false after the next setup can only come
        // from what the new Start restores.
        GameData.effectOn = true;
        Robolectric.buildActivity(Start.class).setup();
        assertFalse(GameData.effectOn);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void controlsAndHintButtonsShowAReadableWord() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Words.readable(start, ViewIds.effect_button, ViewIds.down_button);
        start.findViewById(ViewIds.effect_button).performClick();
        // The effect button is checked again after the toggle, in its other state.
        Words.readable(start, ViewIds.effect_button);

        // Each `LevelPath.open` builds a fresh Start, taps the game button, picks cell 0 and
        // asserts that the given class was started.
        Words.readable(LevelPath.open(ViewIds.jigsaw_button, 0, PuzzleMain.class).get(), ViewIds.hintButton);
        Words.readable(LevelPath.open(ViewIds.rotate_only_button, 0, RotateMain.class).get(), ViewIds.hintButton);
        Words.readable(LevelPath.open(ViewIds.rotate_button, 0, RotatePuzzleMain.class).get(), ViewIds.hintButton);
        Words.readable(LevelPath.open(ViewIds.puzzle_n_button, 0, Puzzle8Main.class).get(), ViewIds.menuButton);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyGameWordReadsOnItsButton() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // The game buttons sit in the scroll view's single child.
        ViewGroup grid = (ViewGroup) ((ViewGroup) start.findViewById(ViewIds.scroll_view)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button game = (Button) grid.getChildAt(i);
            if (game.getVisibility() != View.VISIBLE) continue;
            // Samples the drawn background at the button's centre, under its word.
            int under = Words.shape(game).getPixel(game.getWidth() / 2, game.getHeight() / 2);
            // Game buttons need 3:1, a lower bar than the 4.5:1 that `Words.readable` requires;
            // the button text is the failure message.
            assertTrue(game.getText() + "", Words.contrast(game.getCurrentTextColor(), under) >= 3);
        }
    }

    @Test
    public void pickerOpensUnlockedLevelsOnly() {
        // With 2 as the highest level, cells 0 to 2 open and cell 3 is locked.
        MemoryMain.highestLevel = 2;
        Intent intent = new Intent().putExtra("Game", Start.GameKind.MEMORY.ordinal());
        levels picker = Robolectric.buildActivity(levels.class, intent).setup().get();
        GridView grid = picker.findViewById(ViewIds.gridview);
        // The adapter lists every level size, locked ones included.
        assertEquals(MemoryMain.levelSizes.length, grid.getAdapter().getCount());

        grid.performItemClick(null, 3, 3);
        assertNull(shadowOf(picker).getNextStartedActivity());

        grid.performItemClick(null, 2, 2);
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(MemoryMain.class.getName(), started.getComponent().getClassName());
        // Picking a cell stores its position as the game's `levelIndex`.
        assertEquals(2, MemoryMain.levelIndex);
    }

    @Test
    public void dotButtonGetsItsPictureWithoutTheShapeGame() {
        GameConfig.shapeEnabled = false;
        try {
            Start start = Robolectric.buildActivity(Start.class).setup().get();
            assertEquals(GameData.dotBackground, shadowOf(start.findViewById(ViewIds.dot_button).getBackground()).getCreatedFromResId());
        } finally {
            // Restored so later tests in the same process see the shape game enabled.
            GameConfig.shapeEnabled = true;
        }
    }

    @Test
    public void pickerFreesTheNumbersOfCellsItDrawsAgain() {
        MemoryMain.highestLevel = 2;
        Intent intent = new Intent().putExtra("Game", Start.GameKind.MEMORY.ordinal());
        ActivityController<levels> controller = Robolectric.buildActivity(levels.class, intent).setup();
        levels picker = controller.get();
        GridView grid = picker.findViewById(ViewIds.gridview);
        // Lets the grid lay out its children, so `getChildAt(0)` has a cell to recycle.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = picker.numberedBitmaps.size();
        // A scrolled cell is handed back for another level; its old number goes.
        View cell = grid.getChildAt(0);
        // Rebinds the same cell view five times at positions 0, 1, 2, 0 and 1. Each rebind must
        // drop the bitmap it held before, so the count stays at `shown`.
        for (int i = 0; i < 5; i++) grid.getAdapter().getView(i % 3, cell, grid);
        assertEquals(shown, picker.numberedBitmaps.size());
        // Each return with a level newly unlocked redraws the cells anew.
        for (int i = 0; i < 3; i++) {
            // Marks a refresh as pending, so each resume redraws every cell.
            levels.refreshPending = true;
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(shown, picker.numberedBitmaps.size());
    }
}
