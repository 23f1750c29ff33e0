/*
 * Robolectric tests for the jigsaw game, driven by the shared LevelPath helpers. LevelPath opens a
 * level from the picker, drags pieces, and checks the hint and the win sound. field reads the
 * view's private pieces array. The tests solve a level and check that the next one unlocks and
 * survives losing the in-memory progress. They also replay the last level and check that a drop on
 * no piece leaves every piece where it was.
 */
package com.bradezo.gamespack.puzzle;

import static com.bradezo.gamespack.LevelPath.drag;
import static com.bradezo.gamespack.LevelPath.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bradezo.gamespack.LevelPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import common.GameData;
import common.ViewIds;
import support.BitmapTile;
import support.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

    @Before
    public void freshProcess() {
        // Resets PuzzleMain's static progress and music fields, so each test starts at level 0
        // with no sound queued.
        PuzzleMain.maxUnlockedLevel = 0;
        PuzzleMain.musicPending = false;
        PuzzleMain.musicIndex = 0;
    }

    /**
     * Flattens the pieces' origins into x, y pairs, so a whole layout can be compared in one
     * assertion.
     */
    private static int[] positions(BitmapTile[] pieces) {
        int[] xy = new int[pieces.length * 2];
        for (int i = 0; i < pieces.length; i++) {
            xy[2 * i] = pieces[i].getOriginX();
            xy[2 * i + 1] = pieces[i].getOriginY();
        }
        return xy;
    }

    /**
     * True when every piece sits on its target; an empty array also counts as whole.
     */
    private static boolean whole(BitmapTile[] pieces) {
        for (BitmapTile piece : pieces)
            if (piece.getOriginX() != piece.getTargetX() || piece.getOriginY() != piece.getTargetY()) return false;
        return true;
    }

    @Test
    public void solvedLevelOpensTheNextPictureUnlocked() {
        List<ShadowMediaPlayer> players = LevelPath.players();
        ActivityController<PuzzleMain> game = LevelPath.open(ViewIds.jigsaw_button, 0, PuzzleMain.class);
        LevelPath.checkHint(game.get(), ViewIds.hintButton, GameData.puzzleImages.get(0));
        PuzzleView view = game.get().findViewById(ViewIds.puzzleView);
        BitmapTile[] pieces = field(view, "pieces");
        assertEquals(4, pieces.length);
        // Each drag starts at a piece's centre and ends at its target's centre, so the piece's
        // origin moves exactly onto the target.
        int w = pieces[0].getWidth() / 2, h = pieces[0].getHeight() / 2;
        for (BitmapTile piece : pieces) {
            drag(view, piece.getOriginX() + w, piece.getOriginY() + h, piece.getTargetX() + w, piece.getTargetY() + h);
        }
        for (BitmapTile piece : pieces) {
            assertEquals(piece.getTargetX(), piece.getOriginX());
            assertEquals(piece.getTargetY(), piece.getOriginY());
        }
        LevelPath.win(players, GameData.winSounds[0]);
        assertEquals(1, PuzzleMain.levelIndex);
        assertEquals(1, PuzzleMain.maxUnlockedLevel);
        assertEquals((int) GameData.puzzleImages.get(1), PuzzleMain.imageResId);
        // The next picture is cut into 6 pieces, up from this level's 4.
        assertEquals(6, ((BitmapTile[]) field(view, "pieces")).length);
        game.pause().stop().destroy();

        // With the in-memory unlock cleared, level 1 opens only if the unlock was saved.
        PuzzleMain.maxUnlockedLevel = 0;
        LevelPath.open(ViewIds.jigsaw_button, 1, PuzzleMain.class);
        assertEquals(1, PuzzleMain.levelIndex);
    }

    @Test
    public void theLastLevelIsPlayedAgainOnceSolved() {
        int last = PuzzleMain.gridSizes.length - 1;
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefsStore.PREFS_NAME, 0).edit()
                .putInt("JigsawLastOpenLevel", last).commit();
        List<ShadowMediaPlayer> players = LevelPath.players();
        ActivityController<PuzzleMain> game = LevelPath.open(ViewIds.jigsaw_button, last, PuzzleMain.class);
        PuzzleView view = game.get().findViewById(ViewIds.puzzleView);
        for (BitmapTile piece : (BitmapTile[]) field(view, "pieces")) {
            int w = piece.getWidth() / 2, h = piece.getHeight() / 2;
            drag(view, piece.getOriginX() + w, piece.getOriginY() + h, piece.getTargetX() + w, piece.getTargetY() + h);
        }
        LevelPath.win(players, GameData.winSounds[0]);
        assertEquals(last, PuzzleMain.levelIndex);
        assertEquals(last, PuzzleMain.maxUnlockedLevel);
        // The next picture wraps around the image list: with 5 images and last = 4, image 0 is
        // loaded.
        assertEquals((int) GameData.puzzleImages.get((last + 1) % GameData.puzzleImages.size()), PuzzleMain.imageResId);
        game.pause().stop().destroy();
        // The last open level is still stored after the activity is destroyed.
        assertEquals(last, GameData.preferences.getInt("JigsawLastOpenLevel", 0));
    }

    @Test
    public void dropOnNoPieceSnapsBack() {
        PuzzleMain game = LevelPath.open(ViewIds.jigsaw_button, 0, PuzzleMain.class).get();
        PuzzleView view = game.findViewById(ViewIds.puzzleView);
        BitmapTile[] pieces = field(view, "pieces");
        while (whole(pieces)) view.shuffle(); // a shuffle may deal the picture whole: any drop wins it
        int[] before = positions(pieces);
        BitmapTile piece = pieces[0];
        // The drop point (100, 2 * height + 5), in absolute coordinates, is below the board. Every
        // piece must keep its place, and no music is queued.
        drag(view, piece.getOriginX() + 5, piece.getOriginY() + 5, 100, 2 * piece.getHeight() + 5); // below the board
        assertArrayEquals(before, positions(pieces));
        assertFalse(PuzzleMain.musicPending);
    }
}
