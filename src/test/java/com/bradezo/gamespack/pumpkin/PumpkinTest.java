/*
 * Robolectric tests, with native graphics, for the pumpkin dress-up screen. open reaches
 * PumpkinMain through Start's button, just as a user would. The helpers send raw touch events
 * straight to PumpkinView, render the view into a bitmap, and find bar icons by their pixels. The
 * tests add parts through choose_book, then drag, resize, rotate and delete them. They also share
 * the saved PNG through FileProvider, check that labels and icons hold readable text, resize a
 * part with two fingers, and confirm that nothing is shared when the picture cannot be written.
 */
package com.bradezo.gamespack.pumpkin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import androidx.core.content.FileProvider;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.Words;
import com.bradezo.gamespack.choose_book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PumpkinTest {

    static PumpkinMain open() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // The simulated clock is moved on by 1.5 s before the button is clicked.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        start.findViewById(ViewIds.pumpkin_button).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        // visible() attaches the window, so the view gets a real size before it is drawn.
        return Robolectric.buildActivity(PumpkinMain.class, intent).setup().visible().get();
    }

    static void touch(PumpkinView view, int action, float x, float y) {
        // Calls onTouchEvent directly, which skips dispatch; every event is stamped at time 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(PumpkinView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void drag(PumpkinView view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static Bitmap frame(PumpkinView view) {
        // An ARGB_8888 bitmap the size of the view, so pixels can be compared exactly with the
        // icon bitmaps.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    /** Taps the middle of an icon of the bar where the frame shows it (column = 0..3). */
    static void tapIcon(PumpkinView view, Bitmap icon, int column) {
        // Scans up the icon column's centre from the bottom row until a pixel equals the icon's
        // bottom-centre pixel, then taps half an icon above that row. With iconSize 48 and column
        // 1, cx is 72; a match at y 700 gives a tap at y 676.
        Bitmap screen = frame(view);
        int s = PumpkinMain.iconSize, cx = column * s + s / 2, bottom = screen.getHeight() - 1;
        while (screen.getPixel(cx, bottom) != icon.getPixel(s / 2, s - 1)) bottom--;
        tap(view, cx, bottom - s / 2);
    }

    static PumpkinSprite add(PumpkinView view, PumpkinMain.ItemKind kind) {
        // The kind is set as a static before addItem runs. The new part is expected to be the
        // focused one, which is what gets returned.
        PumpkinMain.currentKind = kind;
        view.addItem(0);
        return view.focusedItem;
    }

    @Test
    public void dressUpAPumpkinAndShareIt() throws Exception {
        PumpkinMain main = open();
        PumpkinView view = main.pumpkinView;
        // The buttons come in the same order as ItemKind. The loop below checks that each part is
        // added in that order.
        int[] buttons = {ViewIds.pumpkin_button, ViewIds.rot_button, ViewIds.nos_button, ViewIds.glaza_button};
        for (int id : buttons) {
            main.findViewById(id).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            choose_book book = Robolectric.buildActivity(choose_book.class, intent).setup().get();
            GridView grid = book.findViewById(ViewIds.gridview);
            assertEquals(3, grid.getAdapter().getCount());
            // Picks the second of the three choices; the book must then finish to hand back the
            // choice.
            grid.performItemClick(null, 1, 1);
            assertTrue(book.isFinishing());
        }
        frame(view);
        assertEquals(4, view.items.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(PumpkinMain.ItemKind.values()[i], view.items.get(i).getKind());
        }

        // The eyes, selected as the newest part, are dragged to the top and resized by their handle.
        PumpkinSprite eyes = view.focusedItem;
        int x = eyes.getOriginX(), y = eyes.getOriginY(), w = eyes.getBitmapWidth();
        // Grabs the eyes 10 px below their top and moves them by 20 - y, so their origin lands at
        // y 20 while x stays the same.
        drag(view, x + w / 2, y + 10, 0, 20 - y);
        assertArrayEquals(new int[] {x, 20}, new int[] {eyes.getOriginX(), eyes.getOriginY()});
        frame(view);
        // Grabs the resize handle just past the eyes' right edge, near their new top, and drags it
        // 20 right and 10 up. With w = 100, the eyes become 120 wide and 110 tall.
        drag(view, x + w + 5, 15, 20, -10);
        assertArrayEquals(new int[] {w + 20, w + 10}, new int[] {eyes.getBitmapWidth(), eyes.getBitmapHeight()});

        // One tap on "turn right" turns them by 10 degrees.
        tapIcon(view, PumpkinMain.rotateRightIcon, 1);
        float[] m = new float[9];
        eyes.matrix.getValues(m);
        // atan2 of MSKEW_Y over MSCALE_X gives the matrix's rotation angle, which must be 10
        // degrees within 0.01.
        assertEquals(10, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.01);

        // Delete is the fourth icon. The focused eyes are the part it removes, so three parts
        // remain.
        tapIcon(view, PumpkinMain.deleteIcon, 3);
        assertEquals(3, view.items.size());
        assertTrue(!view.items.contains(eyes));

        // FileProvider keeps the folders it resolved for the process; each test has its own storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Sharing saves the picture first and then starts a chooser that wraps the send intent.
        main.findViewById(ViewIds.share_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT, and the picture's content URI sits
        // in that intent's EXTRA_STREAM.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bradezo.gamespack.provider", uri.getAuthority());
        File saved = new File(PumpkinMain.savedImagePath);
        // The URI ends with the saved file's name, and the decoded PNG is as wide as the view.
        assertEquals(saved.getName(), uri.getLastPathSegment());
        byte[] png = Files.readAllBytes(saved.toPath());
        assertEquals(view.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        // Back asks for confirmation; the positive button is clicked and the main looper is run,
        // so the activity finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void buttonsIconsAndTheResizeHandleEachHoldAReadableWord() {
        // Checks the screen's five buttons with the shared Words helper.
        Words.readable(open(), ViewIds.pumpkin_button, ViewIds.rot_button, ViewIds.nos_button, ViewIds.glaza_button,
                ViewIds.share_button);
        Bitmap[] icons = {PumpkinMain.rotateLeftIcon, PumpkinMain.rotateRightIcon, PumpkinMain.bringToFrontIcon,
                PumpkinMain.deleteIcon, PumpkinMain.resizeHandleIcon};
        for (Bitmap icon : icons) {
            // What stands out from the fill: a line of letters, much wider than tall, readable.
            int fill = icon.getPixel(0, 0), left = icon.getWidth(), right = 0, top = icon.getHeight(), bottom = 0;
            double most = 1;
            for (int y = 0; y < icon.getHeight(); y++) {
                for (int x = 0; x < icon.getWidth(); x++) {
                    double c = Words.contrast(fill, icon.getPixel(x, y));
                    most = Math.max(most, c);
                    if (c >= 2) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            // The text must reach 4.5:1, and its box must be more than twice as wide as it is
            // tall. A box spanning 40 by 12 pixels gives 39 > 22 and passes.
            assertTrue(most >= 4.5);
            assertTrue(right - left > 2 * (bottom - top));
        }
    }

    @Test
    public void deleteRemovesExactlyTheSelectedPart() {
        PumpkinView view = open().pumpkinView;
        // Three parts are added in turn, so the eyes are the newest and are focused.
        PumpkinSprite mouth = add(view, PumpkinMain.ItemKind.rot);
        PumpkinSprite nose = add(view, PumpkinMain.ItemKind.nos);
        PumpkinSprite eyes = add(view, PumpkinMain.ItemKind.glaza);
        // The eyes are dragged away; the nose lies on top of the mouth, so a tap there selects it.
        int x = nose.getOriginX() + 10, y = nose.getOriginY() + 10;
        drag(view, x, y, 0, 20 - nose.getOriginY());
        // After the eyes are gone, the same point lies on the nose, which sits above the mouth. A
        // tap there focuses the nose.
        tap(view, x, y);
        assertEquals(nose, view.focusedItem);
        tapIcon(view, PumpkinMain.deleteIcon, 3);
        assertEquals(2, view.items.size());
        assertTrue(view.items.contains(mouth) && view.items.contains(eyes));

        // A "bring to front" tap after the delete does not bring the deleted part back.
        tap(view, PumpkinMain.iconSize * 2.5f, view.viewHeight - PumpkinMain.iconSize * 1.5f);
        assertEquals(2, view.items.size());
        assertTrue(view.items.contains(mouth) && view.items.contains(eyes));
    }

    @Test
    public void aPartDroppedOnTheButtonsLeavesNothingSelected() {
        PumpkinView view = open().pumpkinView;
        PumpkinSprite mouth = add(view, PumpkinMain.ItemKind.rot);
        PumpkinSprite nose = add(view, PumpkinMain.ItemKind.nos);
        int x = nose.getOriginX() + 10, y = nose.getOriginY() + 10;
        // Drags the nose so that the grabbed point lands 10 px below the top of the buttons' row,
        // which takes the nose off the pumpkin.
        drag(view, x, y, 0, ((android.widget.Button) PumpkinMain.buttonHolder.get()).getTop() + 10 - nose.getOriginY());
        frame(view);
        assertEquals(1, view.items.size());
        // The dropped part is gone from the list and is marked not ready.
        assertFalse(nose.isReady());

        // "Bring to front" does not bring the dropped part back.
        tap(view, PumpkinMain.iconSize * 2.5f, view.viewHeight - PumpkinMain.iconSize * 1.5f);
        assertEquals(1, view.items.size());
        assertTrue(view.items.contains(mouth));
    }

    /** A two-finger event: the first finger at (x, y), the second 100 px to its right. */
    static void pinch(PumpkinView view, int action, float x, float y) {
        // Pointer 0 keeps the default id of 0, and pointer 1 is given id 1. Both fingers share a
        // y, and the second is 100 px to the right.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = x;
        at[0].y = at[1].y = y;
        at[1].x = x + 100;
        // Builds a two-pointer event with precision 1 on both axes and zero for every other flag.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aResizedPartKeepsTheSizeItIsGiven() {
        PumpkinView view = open().pumpkinView;
        PumpkinSprite eyes = add(view, PumpkinMain.ItemKind.glaza);
        int x = eyes.getOriginX() + 10, y = eyes.getOriginY() + 10, w = eyes.getBitmapWidth(), h = eyes.getBitmapHeight();
        // Two fingers on the eyes, the first raised by 20 px, make them 20 px taller, once.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // ACTION_POINTER_DOWN is 5, and index 1 is shifted into bits 8 and up: 5 | 256 = 261.
        // Adding 1 gives 262, which is ACTION_POINTER_UP for the same finger.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        pinch(view, second, x, y);
        // Both fingers rise 20 px together and stay 100 px apart. The eyes' width stays the same
        // while their height, and their bitmap's height, grow by 20.
        pinch(view, MotionEvent.ACTION_MOVE, x, y - 20);
        pinch(view, second + 1, x, y - 20);
        touch(view, MotionEvent.ACTION_UP, x, y - 20);
        assertArrayEquals(new int[] {w, h + 20, w, h + 20}, new int[] {eyes.getBitmapWidth(), eyes.getBitmapHeight(),
                eyes.getBitmap().getWidth(), eyes.getBitmap().getHeight()});

        // A new width, then a new height, each taken once.
        eyes.setWidth(w / 2);
        // w and h are the sizes from before the pinch, so the bitmap must follow each setter
        // exactly, halving both sides.
        eyes.setHeight(h / 2);
        assertArrayEquals(new int[] {w / 2, h / 2}, new int[] {eyes.getBitmap().getWidth(), eyes.getBitmap().getHeight()});
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNotShared() throws Exception {
        PumpkinMain main = open();
        // A file stands where the pictures' folder goes, so the picture can't be written there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "HalloweenDress").createNewFile());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        main.findViewById(ViewIds.share_button).performClick();
        // No chooser or other activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
