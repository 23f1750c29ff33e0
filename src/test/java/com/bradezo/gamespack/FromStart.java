package com.bradezo.gamespack;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import common.ViewIds;
import support.UnityAdsHelper;

/** Opens a level-based game the way a user does: Start's button, then a cell of the level picker. */
public final class FromStart {

    /** Starts the app, taps the game's button on Start and opens the level picker it starts. */
    public static ActivityController<levels> picker(int button) {
        // The clock starts anew in each test, the last accepted tap's time does not.
        UnityAdsHelper.savedTimeMs = 0;
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, button);
        // The picker is built from the intent Start fired, so it gets Start's extras.
        return Robolectric.buildActivity(levels.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    /** Taps a cell of the picker; returns the game it starts, or null for a locked cell. */
    public static Intent pick(levels picker, int cell) {
        GridView grid = picker.findViewById(ViewIds.gridview);
        // The cell's own view is clicked, with position and id both the cell index.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        return shadowOf(picker).getNextStartedActivity();
    }

    /**
     * Waits for the games' real timer threads, running what they post to the main looper, and a
     * little longer for timers started together with the awaited one: none may post into a later
     * test.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s, then it goes on even if done never holds; each
        // idle runs what the timers posted meanwhile.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra 200 ms lets timers started alongside post before the next test.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
