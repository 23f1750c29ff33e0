/*
 * Tests for the rotate jigsaw game, where pieces start out of place and turned, and are dragged
 * onto their targets and tapped upright. board flattens every piece's position and rotation into
 * one array, so the whole board can be compared after a single action, and tap is a drag that
 * starts and ends on the same pixel. One test solves level 0 and checks that the next level and
 * picture are unlocked. Another checks that a tap turns one piece and a drop swaps two. The last
 * checks that winning the last level replays it with another picture.
 */
package com.bradezo.gamespack.rotate_puzzle;

import static com.bradezo.gamespack.LevelPath.drag;
import static com.bradezo.gamespack.LevelPath.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
public class RotatePuzzleTest {

    /**
     * Each test starts with nothing unlocked beyond the first level and no sound pending or
     * queued.
     */
    @Before
    public void freshProcess() {
        RotatePuzzleMain.unlockedLevel = 0;
        RotatePuzzleMain.soundPending = false;
        RotatePuzzleMain.soundIndex = 0;
    }

    /** Each piece's x, y and rotation. */
    private static int[] board(RotatableBitmap[] pieces) {
        // Three ints per piece: 3i is x, 3i + 1 is y and 3i + 2 is the rotation cast to int, so
        // piece 2's rotation sits at index 8.
        int[] state = new int[pieces.length * 3];
        for (int i = 0; i < pieces.length; i++) {
            state[3 * i] = pieces[i].getOriginX();
            state[3 * i + 1] = pieces[i].getOriginY();
            state[3 * i + 2] = (int) pieces[i].getRotation();
        }
        return state;
    }

    private static void tap(RotatePuzzleView view, RotatableBitmap piece) {
        // A point 7 and 9 pixels inside the piece; a drag of zero length there counts as a tap.
        int x = piece.getOriginX() + 7, y = piece.getOriginY() + 9;
        drag(view, x, y, x, y);
    }

    @Test
    public void solvedLevelOpensTheNextPictureUnlocked() {
        List<ShadowMediaPlayer> players = LevelPath.players();
        ActivityController<RotatePuzzleMain> game = LevelPath.open(ViewIds.rotate_button, 0, RotatePuzzleMain.class);
        LevelPath.checkHint(game.get(), ViewIds.hintButton, GameData.pictures.get(0));
        RotatePuzzleView view = game.get().findViewById(ViewIds.rotatePuzzleView);
        RotatableBitmap[] pieces = field(view, "pieces");
        // Level 0 has four pieces, square up to rounding; half is then the offset to a piece's
        // middle, used when dragging.
        assertEquals(4, pieces.length);
        int half = pieces[0].getWidth() / 2;
        assertEquals(half * 2, pieces[0].getHeight());
        // Pieces already on their target are skipped; each other piece is dragged from its middle
        // to its target's middle, and the checks after the loop require every piece to end on its
        // target.
        for (RotatableBitmap piece : pieces) {
            if (piece.getOriginX() == piece.getTargetX() && piece.getOriginY() == piece.getTargetY()) continue;
            drag(view, piece.getOriginX() + half, piece.getOriginY() + half,
                    piece.getTargetX() + half, piece.getTargetY() + half);
        }
        for (RotatableBitmap piece : pieces) {
            assertEquals(piece.getTargetX(), piece.getOriginX());
            assertEquals(piece.getTargetY(), piece.getOriginY());
            // Each placed piece must still be turned, so the loop of taps that follows does real
            // work.
            assertEquals(true, piece.getRotation() != 0);
            while (piece.getRotation() != 0) tap(view, piece);
        }
        // After the win sound the game is at level 1, with it unlocked and the second picture
        // shown.
        LevelPath.win(players, GameData.sounds[0]);
        assertEquals(1, RotatePuzzleMain.selectedLevel);
        assertEquals(1, RotatePuzzleMain.unlockedLevel);
        assertEquals((int) GameData.pictures.get(1), RotatePuzzleMain.currentImage);
        game.pause().stop().destroy();

        // With the static unlock cleared, level 1 still opens, so the unlock was kept beyond that
        // field.
        RotatePuzzleMain.unlockedLevel = 0;
        LevelPath.open(ViewIds.rotate_button, 1, RotatePuzzleMain.class);
        assertEquals(1, RotatePuzzleMain.selectedLevel);
    }

    @Test
    public void tapTurnsOnePieceAndDropSwapsTwo() {
        RotatePuzzleView view = LevelPath.open(ViewIds.rotate_button, 0, RotatePuzzleMain.class).get()
                .findViewById(ViewIds.rotatePuzzleView);
        RotatableBitmap[] pieces = field(view, "pieces");
        int[] expected = board(pieces);
        tap(view, pieces[2]);
        // Only piece 2's rotation changes, e.g. 90 becomes 180 and 270 becomes 0.
        expected[8] = (expected[8] + 90) % 360;
        assertArrayEquals(expected, board(pieces));

        // Dropping piece 2 on piece 3 swaps their origins: indexes 6 and 7 trade with 9 and 10,
        // while rotations at 8 and 11 stay with their pieces.
        drag(view, pieces[2].getOriginX() + 5, pieces[2].getOriginY() + 5,
                pieces[3].getOriginX() + 5, pieces[3].getOriginY() + 5);
        for (int i = 6; i < 8; i++) {
            int x = expected[i];
            expected[i] = expected[i + 3];
            expected[i + 3] = x;
        }
        assertArrayEquals(expected, board(pieces));
    }

    @Test
    public void theLastLevelIsPlayedAgainWithTheNextPicture() {
        int last = RotatePuzzleMain.levelData.length - 1;
        // The last level is saved as open under the jigsaw's key, so the picker lets it be chosen.
        GameData.editor.putInt("RotateJigsawLastOpenLevel", last).commit();
        List<ShadowMediaPlayer> players = LevelPath.players();
        ActivityController<RotatePuzzleMain> game = LevelPath.open(ViewIds.rotate_button, last, RotatePuzzleMain.class);
        int picture = RotatePuzzleMain.currentImage;
        RotatePuzzleMain.soundPending = true; // what the board sets once it is solved
        LevelPath.win(players, GameData.sounds[0]);
        // The level stays the last one, with its column count from levelData, but the picture
        // changes, and the saved key survives the destroy.
        assertEquals(last, RotatePuzzleMain.selectedLevel);
        assertEquals(RotatePuzzleMain.levelData[last][0], RotatePuzzleMain.cols);
        assertNotEquals(picture, RotatePuzzleMain.currentImage);
        game.pause().stop().destroy();
        assertEquals(last, GameData.preferences.getInt("RotateJigsawLastOpenLevel", 0));
    }
}
