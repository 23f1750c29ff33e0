package com.bradezo.gamespack.scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.core.content.FileProvider;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.StartTest;
import com.bradezo.gamespack.Words;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;

import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {

    static void touch(ScratchView v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle(); // as the framework does, for its next event
    }

    @Test
    public void scratchSwitchModesAndShare() throws Exception {
        // This static is cleared so the test does not inherit a value left by another test.
        support.UnityAdsHelper.savedTimeMs = 0;
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.scratch_button);
        Intent intent = shadowOf(start).getNextStartedActivity();
        ScratchMain scratch = Robolectric.buildActivity(ScratchMain.class, intent).setup().get();
        ScratchView view = scratch.scratchView;
        Words.readable(scratch, ViewIds.hideButton, ViewIds.brushButton, ViewIds.grayButton, ViewIds.colorButton, ViewIds.shareButton);
        assertEquals(ScratchMain.PictureMode.PICTURE_HIDE, ScratchMain.pictureMode);
        int cover = view.coverBitmap.getPixel(100, 60);
        // The cover starts fully opaque, since the top byte of an ARGB pixel is its alpha.
        assertEquals(0xff, cover >>> 24);

        // A stroke clears the cover along its way and nowhere else.
        touch(view, MotionEvent.ACTION_DOWN, 40, 60);
        touch(view, MotionEvent.ACTION_MOVE, 160, 60);
        touch(view, MotionEvent.ACTION_UP, 160, 60);
        // (100, 60) lies on the stroke from x 40 to x 160 at y 60 and is now fully clear. (100,
        // 200) is off the stroke and unchanged.
        assertEquals(0, view.coverBitmap.getPixel(100, 60));
        assertEquals(cover, view.coverBitmap.getPixel(100, 200));
        // The next event may be the stroke's last one handed out again; drawing the view leaves it be.
        MotionEvent next = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(30, next.getX(), 0);
        assertEquals(40, next.getY(), 0);

        // The brush button cycles large, small, medium, large, each size in its own colour under a readable word.
        float density = scratch.getResources().getDisplayMetrics().density;
        // Sizes are in dp and are compared as px after density, with 1 px of slack. Three clicks
        // starting from large end on large again.
        float[] widths = {10, 20, 30};
        HashSet<Integer> colours = new HashSet<>();
        for (float w : widths) {
            scratch.brushButton.performClick();
            assertEquals(w * density, ScratchView.strokePaint.getStrokeWidth(), 1);
            Words.readable(scratch, ViewIds.brushButton);
            View brush = scratch.brushButton;
            // The colour is sampled at the centre of the button.
            colours.add(Words.shape(brush).getPixel(brush.getWidth() / 2, brush.getHeight() / 2));
        }
        // Each size has a colour of its own.
        assertEquals(3, colours.size());

        // Grey, colour and back to hide: each a new picture and a turn of the view.
        ScratchMain.PictureMode[] modes = ScratchMain.PictureMode.values();
        int[] buttons = {ViewIds.hideButton, ViewIds.grayButton, ViewIds.colorButton};
        // m % 3 walks through grey (1), colour (2) and hide (0). This relies on the order of
        // PictureMode matching the buttons array.
        for (int m = 1; m <= 3; m++) {
            scratch.lastSwitchTime = 0; // the one-second guard reads the wall clock
            scratch.findViewById(buttons[m % 3]).performClick();
            assertEquals(modes[m % 3], ScratchMain.pictureMode);
            // Only hide mode has no colour picture.
            assertEquals(m % 3 == 0, view.colorBitmap == null);
            if (view.colorBitmap != null) { // grey and colour both give a grey picture
                int c = view.colorBitmap.getPixel(view.colorBitmap.getWidth() / 2, view.colorBitmap.getHeight() / 2);
                // Channels may differ by 1 and still count as grey.
                assertEquals(Color.red(c), Color.green(c), 1);
                assertEquals(Color.green(c), Color.blue(c), 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each switch adds one full turn, done after a second: m = 3 gives 1080 degrees.
            assertEquals(360f * m, view.getRotation(), 0.1f);
        }

        // FileProvider keeps the folders it resolved for the process; each test has its own storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // A picture that can't be written is not shared; once it can, it is.
        File folder = new File(Environment.getExternalStorageDirectory(), "ScrapePrincess");
        // A plain file where the folder should go keeps the folder from being made, so the picture
        // can't be written.
        assertTrue(folder.createNewFile());
        scratch.shareButton.performClick();
        assertNull(shadowOf(scratch).getNextStartedActivity());
        assertTrue(folder.delete());
        scratch.shareButton.performClick();
        Intent chooser = shadowOf(scratch).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri is served under the app's FileProvider authority.
        assertEquals("com.bradezo.gamespack.provider", uri.getAuthority());
        // savedPath names the file written for the share, and the Uri points at it.
        File png = new File(ScratchMain.savedPath);
        assertTrue(png.length() > 0);
        assertTrue(uri.getPath().endsWith(png.getName()));
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(png.toPath()), 4);
        // A PNG starts with 0x89 followed by "PNG", so bytes 1 to 3 spell it.
        assertEquals("PNG", new String(head, 1, 3));
    }
}
