package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import common.GameData;
import common.ViewIds;
import support.UnityAdsHelper;

/** The user's path from Start into a level of a picture game, and what the tests do there. */
public final class LevelPath {

    /** A fresh Start (progress loaded from the preferences): its button, the picker cell, the game. */
    public static <T extends Activity> ActivityController<T> open(int button, int cell, Class<T> game) {
        UnityAdsHelper.savedTimeMs = 0; // Start's last tap, left by an earlier test
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, button);
        UnityAdsHelper.savedTimeMs = 0; // and none left for later tests
        levels picker = Robolectric.buildActivity(levels.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((GridView) picker.findViewById(ViewIds.gridview)).performItemClick(null, cell, cell);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // Fails here if the cell started some other game.
        assertEquals(game.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(game, intent).setup();
    }

    /** Every media player created from now on; the win sounds can be played. */
    public static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The win sounds play only with effects on; the flag stays on for the rest of the test.
        GameData.effectOn = true;
        // Every source reports a 5000 ms length and no preparation delay, so a created player can
        // be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Players are added in creation order, so the last one is the newest.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** The 500 ms ticker takes the win: the last player created plays the given sound. */
    public static void win(List<ShadowMediaPlayer> players, int sound) {
        // 600 ms covers one 500 ms tick with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Needs at least one player created since players() was called.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(sound, player.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    /** Taps the hint button: the dialog shows the picture; a tap on the picture closes it. */
    public static void checkHint(Activity game, int button, int picture) {
        game.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(GameData.dialogImageId);
        // The dialog's picture is matched by the resource its drawable was created from.
        assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(true, dialog.isShowing());
        image.performClick();
        assertEquals(false, dialog.isShowing());
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // A single move straight to the end point; the board sees no points in between.
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** A private field of the board, read the way a player reads the screen. */
    @SuppressWarnings("unchecked")
    public static <F> F field(Object owner, String name) {
        try {
            // Only fields declared on the owner's own class are found, not inherited ones; a
            // missing name fails the test.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked; a wrong F fails at the caller's assignment.
            return (F) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
