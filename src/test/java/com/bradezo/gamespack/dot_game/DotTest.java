/*
 * Opens the dot-joining game from Start and plays it through DotView's fields. Taps are aimed at
 * dot centres found through reflection on the private `points` array, and the language and level
 * menus are worked through their list dialogs. Joining the dots in order raises `progress` from -1
 * and plays a sound each time. After the tenth dot the whole picture is drawn, and a dot tapped
 * out of order changes nothing.
 */
package com.bradezo.gamespack.dot_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.StartTest;
import com.bradezo.gamespack.Words;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import common.GameData;
import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DotTest {

    @Before
    public void reset() {
        // Clears the last-tap time so Start's first tap is accepted, and turns sounds on so each
        // joined dot creates a player.
        support.UnityAdsHelper.savedTimeMs = 0;
        GameData.effectOn = true;
        // Gives every media source a default info, which the shadow player needs before it can be
        // prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    static DotMain openFromStart() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.dot_button);
        return Robolectric.buildActivity(DotMain.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** Lifts a finger on the middle of dot i. */
    static void tapDot(DotView view, int i) throws Exception {
        Field f = DotView.class.getDeclaredField("points");
        f.setAccessible(true);
        // The point is taken as the dot image's top-left corner; half the image width is added to
        // both x and y.
        Point p = ((Point[]) f.get(view))[i];
        int half = DotView.dotImages[i].getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, matching the game's response to a lifted finger.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x + half, p.y + half, 0));
    }

    static void pick(int viewId, DotMain dot, int item) {
        dot.findViewById(viewId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        // Runs the work posted by the item click before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joiningEveryDotShowsThePicture() throws Exception {
        // Stored before the game opens, so the saved language 5 selects sound group 5.
        GameData.editor.putInt("Language", 5).commit();
        DotMain dot = openFromStart();
        DotView view = dot.dotView;
        Words.readable(dot, ViewIds.decreaseButton, ViewIds.increaseButton, ViewIds.levelButton, ViewIds.languageButton);
        assertSame(DotView.soundGroups[5], DotView.soundIds);

        pick(ViewIds.languageButton, dot, 0);
        assertSame(DotView.soundGroups[0], DotView.soundIds);
        assertEquals(0, GameData.preferences.getInt("Language", -1));
        pick(ViewIds.levelButton, dot, 0);
        // Level item 0 gives 10 dots.
        assertEquals(10, DotView.dotCount);
        assertEquals(0, GameData.preferences.getInt("Level", -1));

        for (int i = 0; i < 10; i++) {
            tapDot(view, i);
            // `progress` holds the index of the last dot joined, so it equals i after dot i.
            assertEquals(i, view.progress);
            assertTrue(view.mediaPlayer.isPlaying());
        }
        // The last dot shows the whole picture in place of the dots.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        int cx = view.pictureBitmap.getWidth() / 2, cy = view.pictureBitmap.getHeight() / 2;
        // The picture's centre is compared at the same coordinates in the frame, so the picture is
        // expected at the view's origin.
        assertEquals(view.pictureBitmap.getPixel(cx, cy), frame.getPixel(cx, cy));

        dot.findViewById(ViewIds.increaseButton).performClick();
        assertEquals(1, DotMain.levelIndex);
        // A new level starts with no dot joined.
        assertEquals(-1, view.progress);
        dot.findViewById(ViewIds.decreaseButton).performClick();
        assertEquals(0, DotMain.levelIndex);
    }

    @Test
    public void aDotTappedOutOfOrderDoesNothing() throws Exception {
        DotView view = openFromStart().dotView;
        tapDot(view, 1);
        assertEquals(-1, view.progress);
        // A null player shows the ignored tap created no sound.
        assertNull(view.mediaPlayer);
        tapDot(view, 0);
        // The repeated tap on dot 0 and the tap on dot 2, which skips dot 1, both leave `progress`
        // at 0.
        tapDot(view, 0);
        tapDot(view, 2);
        assertEquals(0, view.progress);
    }
}
