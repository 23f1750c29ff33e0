/*
 * Robolectric tests for the sliding-tile game, driven by the shared LevelPath helpers. slots reads
 * the board as a string of tile indices in slot order, and solution finds the shortest run of taps
 * to the solved string by breadth-first search. tapSlot then plays those taps on the view. The
 * tests win a level and check the unlock, win the last level twice and check that each win sound's
 * player is released, and check that only a tile beside the blank moves, including taps in the
 * right-hand margin.
 */
package com.bradezo.gamespack.puzzle8;

import static com.bradezo.gamespack.LevelPath.field;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.bradezo.gamespack.LevelPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import common.GameData;
import common.ViewIds;
import support.BitmapTile;
import support.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class Puzzle8Test {

    @Before
    public void freshProcess() {
        // Resets Puzzle8Main's static progress and sound fields, so each test starts at level 0.
        Puzzle8Main.maxLevel = 0;
        Puzzle8Main.levelCompleted = false;
        Puzzle8Main.soundIndex = 0;
    }

    /** The tile in each slot, as digits; the blank is 8. */
    private static String slots(Puzzle8View view) {
        StringBuilder slots = new StringBuilder();
        // A board with the first two tiles swapped reads "102345678".
        for (BitmapTile tile : (BitmapTile[]) field(view, "tiles")) slots.append(tile.getIndex());
        return slots.toString();
    }

    private static void tap(Puzzle8View view, float x, float y) {
        LevelPath.touch(view, MotionEvent.ACTION_DOWN, x, y);
        LevelPath.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void tapSlot(Puzzle8View view, int slot) {
        // Taps a slot's centre: slot 5 is column 2, row 1, at (2.5 * tileWidth, 1.5 * tileHeight).
        tap(view, (slot % 3 + 0.5f) * view.tileWidth, (slot / 3 + 0.5f) * view.tileHeight);
    }

    /** The slots to tap, fewest first, that bring every tile home (breadth-first search). */
    private static List<Integer> solution(String start) {
        // from maps each reached board to the board it came from, with start mapping to itself.
        // The search stops as soon as the solved board has been reached.
        Map<String, String> from = new HashMap<>(Map.of(start, start));
        ArrayDeque<String> queue = new ArrayDeque<>(List.of(start));
        while (!from.containsKey("012345678")) {
            String state = queue.poll();
            int b = state.indexOf('8');
            for (int t : new int[] {b - 1, b + 1, b - 3, b + 3}) {
                // A target must lie in 0..8, and a sideways step must stay in the blank's row. For
                // b = 3, t = 2 is skipped, because 2 / 3 = 0 but 3 / 3 = 1.
                if (t < 0 || t > 8 || (Math.abs(t - b) == 1 && t / 3 != b / 3)) continue;
                char[] next = state.toCharArray();
                next[b] = next[t];
                next[t] = '8';
                // putIfAbsent returns null only for a board not seen before, so each board is
                // queued once and keeps its first, shortest parent.
                if (from.putIfAbsent(new String(next), state) == null) queue.add(new String(next));
            }
        }
        LinkedList<Integer> taps = new LinkedList<>();
        // Walks back from the solved board. In each board, the blank sits where the tile was
        // tapped to reach it, so addFirst puts the taps in playing order.
        for (String s = "012345678"; !s.equals(start); s = from.get(s)) taps.addFirst(s.indexOf('8'));
        return taps;
    }

    @Test
    public void solvedLevelOpensTheNextPictureUnlocked() {
        List<ShadowMediaPlayer> players = LevelPath.players();
        ActivityController<Puzzle8Main> game = LevelPath.open(ViewIds.puzzle_n_button, 0, Puzzle8Main.class);
        LevelPath.checkHint(game.get(), ViewIds.menuButton, GameData.images.get(0));
        Puzzle8View view = game.get().findViewById(ViewIds.puzzleView);
        for (int slot : solution(slots(view))) tapSlot(view, slot);
        assertEquals("012345678", slots(view));
        LevelPath.win(players, GameData.sounds[0]);
        assertEquals(1, Puzzle8Main.levelIndex);
        assertEquals(1, Puzzle8Main.maxLevel);
        assertEquals((int) GameData.images.get(1), Puzzle8Main.imageResId);
        game.pause().stop().destroy();

        Puzzle8Main.maxLevel = 0;
        LevelPath.open(ViewIds.puzzle_n_button, 1, Puzzle8Main.class);
        assertEquals(1, Puzzle8Main.levelIndex);
    }

    @Test
    public void theLastLevelIsPlayedAgainAndEachWinSoundIsReleased() {
        int last = Puzzle8Main.levelSizes.length - 1;
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefsStore.PREFS_NAME, 0).edit()
                .putInt("Puzzle8LastOpenLevel", last).commit();
        List<ShadowMediaPlayer> players = LevelPath.players();
        ActivityController<Puzzle8Main> game = LevelPath.open(ViewIds.puzzle_n_button, last, Puzzle8Main.class);
        // Two wins in a row on the last level. Each must play the next sound and keep the same
        // level, which has 6 columns.
        for (int win = 0; win < 2; win++) {
            Puzzle8Main.levelCompleted = true; // what the board sets when its last tile comes home
            LevelPath.win(players, GameData.sounds[win]);
            assertEquals(last, Puzzle8Main.levelIndex);
            assertEquals(6, Puzzle8Main.columns);
        }
        // The first win's player has ended by the second win, and the second ends when the
        // activity is destroyed.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        game.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(last, GameData.preferences.getInt("Puzzle8LastOpenLevel", 0));
    }

    @Test
    public void onlyATileNextToTheBlankMoves() {
        Puzzle8View view = LevelPath.open(ViewIds.puzzle_n_button, 0, Puzzle8Main.class).get()
                .findViewById(ViewIds.puzzleView);
        // The rightmost pixel column. Tiles 106 px wide fill 318 px, so x 319 is beyond the last
        // column.
        int margin = view.getResources().getDisplayMetrics().widthPixels - 1;
        assertEquals(3, margin / view.tileWidth); // 320 px across 3 columns leaves 2 px
        String before = slots(view);
        int b = before.indexOf('8');
        int far = 0;
        while (Math.abs(far / 3 - b / 3) + Math.abs(far % 3 - b % 3) < 2) far++;
        tapSlot(view, far);
        assertEquals(before, slots(view));

        // bring the blank to the last column, off the last row
        while (slots(view).indexOf('8') % 3 < 2) tapSlot(view, slots(view).indexOf('8') + 1);
        if (slots(view).indexOf('8') > 5) tapSlot(view, slots(view).indexOf('8') - 3);
        char[] after = slots(view).toCharArray();
        b = slots(view).indexOf('8');
        // the margin beside the blank: nothing is next to the blank there
        tap(view, margin, (b / 3) * view.tileHeight + 5);
        assertEquals(new String(after), slots(view));
        // the margin beside the tile below the blank: that tile slides up
        tap(view, margin, (b / 3 + 1) * view.tileHeight + 5);
        after[b] = after[b + 3];
        after[b + 3] = '8';
        assertEquals(new String(after), slots(view));
    }
}
