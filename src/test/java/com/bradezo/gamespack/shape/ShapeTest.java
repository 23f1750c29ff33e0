/*
 * Tests for the shape game, where the picture's opaque area is cut into groups of tiles that the
 * player drags back to where they came from. openFromStart goes from Start through the level
 * picker to ShapeMain, the way a player would. grab scans a group's bounds for a pixel that
 * selects that very group and presses it, and drag then moves it and lets go. The tests cover a
 * win that unlocks the next level, a replay of the last level, how mergeGroups splits a hand-made
 * board, a far drop that stays loose, and the colour picker painting the background. The shared
 * preferences and static flags are reset before each test.
 */
package com.bradezo.gamespack.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.StartTest;
import com.bradezo.gamespack.Words;
import com.bradezo.gamespack.levels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import common.GameData;
import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeTest {

    @Before
    public void reset() {
        GameData.editor.clear().commit();
        support.UnityAdsHelper.savedTimeMs = 0;
        ShapeMain.levelIndex = ShapeMain.highestLevel = 0;
        ShapeMain.soundRequested = ShapeMain.musicRequested = false;
        GameData.effectOn = true;
        // Robolectric's media player needs media info for each data source it is given; this
        // provider hands back an empty one for any source, so the game's sounds can load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Presses a pixel that picks up piece g itself; false if there is none. */
    static boolean grab(ShapeView view, int g) throws Exception {
        // Only every second pixel of the group's bounding box is tried. selectAt both reports a
        // hit and records which group was chosen, and requiring that to be g keeps an overlapping
        // piece from being grabbed instead. The real ACTION_DOWN is sent only once such a pixel is
        // found.
        ShapeView.TileGroup group = (ShapeView.TileGroup) view.groups.get(g);
        Field selected = ShapeView.class.getDeclaredField("selected");
        selected.setAccessible(true);
        for (int y = group.getY(); y < group.getY() + group.getHeight(); y += 2)
            for (int x = group.getX(); x < group.getX() + group.getWidth(); x += 2)
                if (view.selectAt(x, y) && selected.getInt(view) == g) {
                    touch(view, MotionEvent.ACTION_DOWN, x, y);
                    return true;
                }
        return false;
    }

    /** Drags piece g by (dx, dy) from a pixel of its own and lets go. */
    static void drag(ShapeView view, int g, int dx, int dy) throws Exception {
        assertTrue(grab(view, g));
        // The move and release start from the press point the view recorded, so the piece travels
        // exactly dx, dy.
        int x = view.touchX, y = view.touchY;
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static ActivityController<ShapeMain> openFromStart(int level) {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.shape_button);
        // The picker is built from the intent Start fired, and its grid item at position level is
        // clicked.
        levels picker = Robolectric.buildActivity(levels.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((GridView) picker.findViewById(ViewIds.gridview)).performItemClick(null, level, level);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // The picked level must lead to ShapeMain, and the game is built from that intent.
        assertEquals(ShapeMain.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShapeMain.class, intent).setup();
    }

    @Test
    public void placingEveryPieceWinsAndUnlocksTheNextLevel() throws Exception {
        ActivityController<ShapeMain> controller = openFromStart(0);
        ShapeMain shape = controller.get();
        ShapeView view = shape.shapeView;
        int pieces = view.groups.size();
        assertTrue(pieces > 0);
        MediaPlayer snap = null;

        for (int g = 0; g < pieces; g++) {
            ShapeView.TileGroup group = (ShapeView.TileGroup) view.groups.get(g);
            // The offset leaves each piece 2 pixels past its origin, e.g. a group at (100, 50)
            // with origin (10, 10) gets dx -88 and dy -38, ending near (12, 12); the checks then
            // require it to snap exactly onto its origin.
            drag(view, g, group.getOriginX() + 2 - group.getX(), group.getOriginY() + 2 - group.getY());
            assertTrue(group.isPlaced());
            assertEquals(group.getOriginX(), group.getX());
            if (g == 0) {
                // The snap sound plays on the next tick of the loop.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                assertNotNull(shape.mediaPlayer);
                assertTrue(shape.mediaPlayer.isPlaying());
                snap = shape.mediaPlayer;
            }
        }
        assertTrue(ShapeMain.soundRequested);
        // After the last piece a sound is requested; 600 ms more lets the win run, so the level
        // moves to 1, it is unlocked and the board starts over unplaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The win sound plays in place of the first snap's player, which is let go.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(snap).getState());
        assertTrue(shape.mediaPlayer.isPlaying());
        assertEquals(1, ShapeMain.levelIndex);
        assertEquals(1, ShapeMain.highestLevel);
        assertFalse(((ShapeView.TileGroup) view.groups.get(0)).isPlaced());

        controller.pause().stop().destroy();
        // With the static highestLevel cleared, level 1 can still be opened, so the unlock was
        // saved.
        ShapeMain.highestLevel = 0;
        openFromStart(1);
        assertEquals(1, ShapeMain.levelIndex);
    }

    @Test
    public void winningTheLastLevelPlaysItAgain() throws Exception {
        // The last level index comes from gridSizes and is saved as open, so the picker lets it be
        // chosen.
        int last = ShapeMain.gridSizes.length - 1;
        GameData.editor.putInt("ShapeLastOpenLevel", last).commit();
        ActivityController<ShapeMain> controller = openFromStart(last);
        ShapeView view = controller.get().shapeView;
        for (int g = 0; g < view.groups.size(); g++) {
            ShapeView.TileGroup group = (ShapeView.TileGroup) view.groups.get(g);
            drag(view, g, group.getOriginX() + 2 - group.getX(), group.getOriginY() + 2 - group.getY());
        }
        assertTrue(ShapeMain.soundRequested);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Winning the last level keeps its index, lets pieces move again and lays out a fresh
        // board.
        assertEquals(last, ShapeMain.levelIndex);
        assertTrue(ShapeMain.canMove);
        assertFalse(((ShapeView.TileGroup) view.groups.get(0)).isPlaced());

        controller.pause().stop().destroy();
        // A new Start activity reads the highest level back as the last one, so it was saved to
        // preferences.
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(last, ShapeMain.highestLevel);
    }

    /**
     * Sets the board up again from a picture of opaque rectangles {left, top, right, bottom}, on a
     * thread of its own so that a setup that never ends fails the test.
     */
    static void board(ShapeView view, int[]... rects) throws InterruptedException {
        // boardPixels is row-major with boardWidth per row; each rectangle's rows r[1] up to r[3]
        // are filled opaque from column r[0] up to r[2], both ends exclusive.
        Arrays.fill(view.boardPixels, 0);
        for (int[] r : rects)
            for (int y = r[1]; y < r[3]; y++)
                Arrays.fill(view.boardPixels, y * view.boardWidth + r[0], y * view.boardWidth + r[2], 0xff000000);
        // The group count is cleared before the private mergeGroups rebuilds the groups from the
        // new pixels.
        ReflectionHelpers.setField(view, "groupCount", 0);
        Thread setUp = new Thread(() -> ReflectionHelpers.callInstanceMethod(view, "mergeGroups"));
        // A daemon thread can't keep the JVM alive if mergeGroups hangs; after a 30-second join
        // the test fails if the thread still runs.
        setUp.setDaemon(true);
        setUp.start();
        setUp.join(30000);
        assertFalse(setUp.isAlive());
    }

    @Test
    public void aSpotApartFromTheRestOfThePictureIsSetUp() throws Exception {
        ShapeView view = openFromStart(0).get().shapeView;
        // The tile sizes place the rectangles below on the tile grid.
        int w = view.tileWidth, h = view.tileHeight;
        // The upper left tile is full. Below, apart from it, a spot lies a quarter of a tile into
        // each lower tile: too little for a piece on either side, but one piece together.
        board(view, new int[] {0, 0, w, h}, new int[] {w * 3 / 4, h + 5, w * 5 / 4, 2 * h});
        // The full tile gives one group, and the spot, a quarter of a tile on each side of the
        // column line in the second row, gives a second group of two tiles.
        assertEquals(2, view.groups.size());
        assertEquals(2, ((ShapeView.TileGroup) view.groups.get(1)).getSize());

        // A spot too small for a piece at all is left out.
        board(view, new int[] {0, 0, w, h}, new int[] {w - 5, h + 5, w + 5, h + 15});
        assertEquals(1, view.groups.size());
    }

    @Test
    public void aPieceDroppedFarFromItsPlaceStaysLoose() throws Exception {
        ShapeView view = openFromStart(0).get().shapeView;
        ShapeView.TileGroup group = (ShapeView.TileGroup) view.groups.get(0);
        // A drop 20 pixels off its origin does not snap: the piece stays there, and neither sound
        // nor music is requested.
        drag(view, 0, group.getOriginX() + 20 - group.getX(), group.getOriginY() + 20 - group.getY());
        assertFalse(group.isPlaced());
        assertEquals(group.getOriginX() + 20, group.getX());
        assertFalse(ShapeMain.soundRequested);
        assertFalse(ShapeMain.musicRequested);
    }

    @Test
    public void theColourPickerSetsTheBackground() {
        ShapeMain shape = openFromStart(0).get();
        Words.readable(shape, ViewIds.colorButtonId);
        // The button opens a colour dialog; idling shows it, and pressing the hue bar at its
        // vertical middle changes the hue before OK is pressed.
        shape.colorButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        touch(hue, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers the dialog's result, so the picked colour must no longer be the asserted
        // constant.
        assertNotEquals(0xff00243d, ShapeMain.pickedColor);

        // The view is drawn into a bitmap of its own size, and its corner pixel must show the
        // picked colour as the background.
        Bitmap frame = Bitmap.createBitmap(shape.shapeView.getWidth(), shape.shapeView.getHeight(), Bitmap.Config.ARGB_8888);
        shape.shapeView.draw(new Canvas(frame));
        assertEquals(ShapeMain.pickedColor, frame.getPixel(1, 1));
    }
}
