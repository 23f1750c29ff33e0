package com.bradezo.gamespack.puzzle8;

import static com.bradezo.gamespack.LevelPath.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.bradezo.gamespack.LevelPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

@RunWith(RobolectricTestRunner.class)
public class Puzzle8Test {

    @Before
    public void freshProcess() {
        Puzzle8Main.maxLevel = 0;
        Puzzle8Main.levelCompleted = false;
        Puzzle8Main.soundIndex = 0;
    }

    /** The tile index in each slot; the blank is the last index. */
    private static int[] slots(Puzzle8View view) {
        BitmapTile[] tiles = field(view, "tiles");
        int[] slots = new int[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            slots[i] = tiles[i].getIndex();
        }
        return slots;
    }

    private static int blank(int[] slots) {
        for (int i = 0; ; i++) {
            if (slots[i] == slots.length - 1) return i;
        }
    }

    private static void tap(Puzzle8View view, float x, float y) {
        LevelPath.touch(view, MotionEvent.ACTION_DOWN, x, y);
        LevelPath.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void tapSlot(Puzzle8View view, int slot) {
        tap(view, (slot % view.columns) * view.tileWidth + view.tileWidth / 2f,
                (slot / view.columns) * view.tileHeight + view.tileHeight / 2f);
    }

    /** The slots to tap, shortest first, that bring every tile home (breadth-first search). */
    private static List<Integer> solution(int[] slots, int columns) {
        char[] chars = new char[slots.length];
        char[] home = new char[slots.length];
        for (int i = 0; i < slots.length; i++) {
            chars[i] = (char) ('a' + slots[i]);
            home[i] = (char) ('a' + i);
        }
        String start = new String(chars), goal = new String(home);
        char blankChar = (char) ('a' + slots.length - 1);
        Map<String, String> from = new HashMap<>();
        Map<String, Integer> tapped = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        from.put(start, start);
        queue.add(start);
        while (!from.containsKey(goal)) {
            String state = queue.poll();
            int b = state.indexOf(blankChar);
            for (int t : new int[] {b - 1, b + 1, b - columns, b + columns}) {
                if (t < 0 || t >= state.length() || (Math.abs(t - b) == 1 && t / columns != b / columns)) continue;
                char[] next = state.toCharArray();
                next[b] = next[t];
                next[t] = blankChar;
                String key = new String(next);
                if (from.putIfAbsent(key, state) == null) {
                    tapped.put(key, t);
                    queue.add(key);
                }
            }
        }
        LinkedList<Integer> taps = new LinkedList<>();
        for (String s = goal; !s.equals(start); s = from.get(s)) taps.addFirst(tapped.get(s));
        return taps;
    }

    @Test
    public void solvedLevelOpensTheNextPictureUnlocked() {
        List<ShadowMediaPlayer> players = LevelPath.players();
        ActivityController<Puzzle8Main> game = LevelPath.open(ViewIds.puzzle_n_button, 0, Puzzle8Main.class);
        LevelPath.checkHint(game.get(), ViewIds.menuButton, GameData.images.get(0));
        Puzzle8View view = game.get().findViewById(ViewIds.puzzleView);
        for (int slot : solution(slots(view), view.columns)) {
            tapSlot(view, slot);
        }
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, slots(view));
        LevelPath.tick();
        LevelPath.checkPlaying(players, GameData.sounds[0]);
        assertEquals(1, Puzzle8Main.levelIndex);
        assertEquals(1, Puzzle8Main.maxLevel);
        assertEquals((int) GameData.images.get(1), Puzzle8Main.imageResId);
        game.pause().stop().destroy();

        Puzzle8Main.maxLevel = 0;
        LevelPath.open(ViewIds.puzzle_n_button, 1, Puzzle8Main.class);
        assertEquals(1, Puzzle8Main.levelIndex);
    }

    @Test
    public void onlyATileNextToTheBlankMoves() {
        Puzzle8View view = LevelPath.open(ViewIds.puzzle_n_button, 0, Puzzle8Main.class).get()
                .findViewById(ViewIds.puzzleView);
        int columns = view.columns;
        int margin = view.getResources().getDisplayMetrics().widthPixels - 1;
        assertEquals(columns, margin / view.tileWidth); // 320 px across 3 columns leaves 2 px
        int[] before = slots(view);
        int b = blank(before);
        int far = 0;
        while (Math.abs(far / columns - b / columns) + Math.abs(far % columns - b % columns) < 2) far++;
        tapSlot(view, far);
        assertArrayEquals(before, slots(view));

        // bring the blank to the last column, off the last row
        while (blank(slots(view)) % columns < columns - 1) tapSlot(view, blank(slots(view)) + 1);
        if (blank(slots(view)) / columns == view.rows - 1) tapSlot(view, blank(slots(view)) - columns);
        before = slots(view);
        b = blank(before);
        // the margin beside the blank: nothing is next to the blank there
        tap(view, margin, (b / columns) * view.tileHeight + 5);
        assertArrayEquals(before, slots(view));
        // the margin beside the tile below the blank: that tile slides up
        tap(view, margin, (b / columns + 1) * view.tileHeight + 5);
        before[b] = before[b + columns];
        before[b + columns] = 8;
        assertArrayEquals(before, slots(view));
    }
}
