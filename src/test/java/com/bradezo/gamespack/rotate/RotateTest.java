/*
 * Tests for the rotate game, in which each picture tile must be turned upright in place; LevelPath
 * opens a level through the picker and reads private view fields. The first test taps every tile
 * at its centre until its rotation is 0, checking each tap adds 90 degrees and no tile moves. It
 * then lets LevelPath.win wait for the win sound and checks that the next level and picture are
 * unlocked. The second test saves the last level as open and checks that winning it keeps the
 * level with a different picture. The shared static level and sound fields are reset before each
 * test.
 */
package com.bradezo.gamespack.rotate;

import static com.bradezo.gamespack.LevelPath.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.bradezo.gamespack.LevelPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import common.GameData;
import common.ViewIds;
import support.RotatableBitmap;

@RunWith(RobolectricTestRunner.class)
public class RotateTest {

    /**
     * Each test starts with no level unlocked beyond the first and no sound pending or queued.
     */
    @Before
    public void freshProcess() {
        RotateMain.maxLevel = 0;
        RotateMain.soundPending = false;
        RotateMain.soundIndex = 0;
    }

    @Test
    public void solvedLevelOpensTheNextPictureUnlocked() {
        List<ShadowMediaPlayer> players = LevelPath.players();
        ActivityController<RotateMain> game = LevelPath.open(ViewIds.rotate_only_button, 0, RotateMain.class);
        LevelPath.checkHint(game.get(), ViewIds.hintButton, GameData.pictures.get(0));
        RotateView view = game.get().findViewById(ViewIds.rotateView);
        // field reads the view's private pieces array by reflection.
        RotatableBitmap[] tiles = field(view, "pieces");
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Each tile's origin is kept as an x, y pair at indexes 2i and 2i + 1, to prove later that
        // turning never moves a tile.
        int[] homes = new int[tiles.length * 2];
        for (int i = 0; i < tiles.length; i++) {
            RotatableBitmap tile = tiles[i];
            homes[2 * i] = tile.getOriginX();
            homes[2 * i + 1] = tile.getOriginY();
            int x = tile.getOriginX() + tile.getWidth() / 2, y = tile.getOriginY() + tile.getHeight() / 2;
            // A press and release at the tile's centre must turn it by 90 modulo 360, so 270 goes
            // to 0 and no tile needs more than three taps.
            while (tile.getRotation() != 0) {
                float turned = tile.getRotation();
                LevelPath.touch(view, MotionEvent.ACTION_DOWN, x, y);
                LevelPath.touch(view, MotionEvent.ACTION_UP, x, y);
                view.draw(screen);
                assertEquals((turned + 90) % 360, tile.getRotation(), 0);
            }
        }
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(homes[2 * i], tiles[i].getOriginX());
            assertEquals(homes[2 * i + 1], tiles[i].getOriginY());
        }
        // win waits for the sound at index 0, after which the game sits at level 1 with it
        // unlocked and shows the second picture.
        LevelPath.win(players, GameData.sounds[0]);
        assertEquals(1, RotateMain.levelIndex);
        assertEquals(1, RotateMain.maxLevel);
        assertEquals((int) GameData.pictures.get(1), RotateMain.currentImage);
        game.pause().stop().destroy();

        // With the static maxLevel cleared, level 1 can still be opened, so the unlock was kept
        // beyond that field.
        RotateMain.maxLevel = 0;
        LevelPath.open(ViewIds.rotate_only_button, 1, RotateMain.class);
        assertEquals(1, RotateMain.levelIndex);
    }

    @Test
    public void theLastLevelIsPlayedAgainWithTheNextPicture() {
        int last = RotateMain.levelTable.length - 1;
        // The last level is saved as open, so the picker lets it be chosen.
        GameData.editor.putInt("RotateLastOpenLevel", last).commit();
        List<ShadowMediaPlayer> players = LevelPath.players();
        ActivityController<RotateMain> game = LevelPath.open(ViewIds.rotate_only_button, last, RotateMain.class);
        int picture = RotateMain.currentImage;
        RotateMain.soundPending = true; // what the board sets once every piece stands upright
        LevelPath.win(players, GameData.sounds[0]);
        // The level stays at the last index, with its column count from levelTable, but the
        // picture changes, and the saved last open level survives the game's destroy.
        assertEquals(last, RotateMain.levelIndex);
        assertEquals(RotateMain.levelTable[last][0], RotateMain.cols);
        assertNotEquals(picture, RotateMain.currentImage);
        game.pause().stop().destroy();
        assertEquals(last, GameData.preferences.getInt("RotateLastOpenLevel", 0));
    }
}
