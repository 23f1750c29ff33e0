package game;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Sokoban level in play: the map of {@link LevelList}, where the boxes and the player are, and
 * the moves made so far, so they can be taken back.
 */
public class GameState implements Serializable {
    private static final long serialVersionUID = 1L;

    private int level;
    private int width, height;
    private boolean[][] walls, goals, boxes;
    private int playerX, playerY;
    /** One entry per move: {dx, dy, 1 if it pushed a box else 0}. */
    private final ArrayList<int[]> history = new ArrayList<>();

    public GameState(int level) {
        loadLevel(level);
    }

    /** Starts the level afresh from its map; earlier moves are forgotten. */
    public void loadLevel(int level) {
        // The level is an index into LevelList.entries. An index out of range throws before any
        // field changes.
        String[] map = LevelList.entries.get(level);
        this.level = level;
        height = map.length;
        width = map[0].length();
        // Indexed [x][y], column first, while the map strings are row first.
        walls = new boolean[width][height];
        goals = new boolean[width][height];
        boxes = new boolean[width][height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                char c = map[y].charAt(x);
                walls[x][y] = c == '#';
                // '*' and '+' are goals with a box or the player on them, so they set a goal too.
                goals[x][y] = c == '.' || c == '*' || c == '+';
                boxes[x][y] = c == '$' || c == '*';
                if (c == '@' || c == '+') {
                    playerX = x;
                    playerY = y;
                }
            }
        }
        history.clear();
    }

    /**
     * Moves the player one cell by (dx, dy), pushing a box there one cell further if that cell
     * is free. Returns false, changing nothing, when a wall or a blocked box is in the way.
     */
    public boolean move(int dx, int dy) {
        int x = playerX + dx, y = playerY + dy;
        if (isWall(x, y)) return false;
        boolean push = boxes[x][y];
        if (push) {
            // isWall is checked first, and its || stops before boxes is indexed with a cell off
            // the map.
            if (isWall(x + dx, y + dy) || boxes[x + dx][y + dy]) return false;
            boxes[x][y] = false;
            boxes[x + dx][y + dy] = true;
        }
        playerX = x;
        playerY = y;
        // Only moves that happened are recorded, so undo never replays a refused one.
        history.add(new int[] {dx, dy, push ? 1 : 0});
        return true;
    }

    /** Takes back the last move, and the push it made; nothing happens when there is none. */
    public void undo() {
        if (history.isEmpty()) return;
        int[] last = history.remove(history.size() - 1);
        int dx = last[0], dy = last[1];
        // The player now stands where the box was, and the box is one step further on. For
        // example, after a push with dx = 1 from (2,2), the box leaves (4,2), goes back to (3,2),
        // and the player returns to (2,2).
        if (last[2] == 1) {
            boxes[playerX + dx][playerY + dy] = false;
            boxes[playerX][playerY] = true;
        }
        playerX -= dx;
        playerY -= dy;
    }

    /** True when every box stands on a goal. */
    public boolean isSolved() {
        // A map with no boxes counts as solved.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (boxes[x][y] && !goals[x][y]) return false;
            }
        }
        return true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Cells off the map count as walls. */
    public boolean isWall(int x, int y) {
        return x < 0 || y < 0 || x >= width || y >= height || walls[x][y];
    }

    /**
     * Unlike isWall, isGoal and hasBox index the arrays directly, so callers must pass cells on
     * the map.
     */
    public boolean isGoal(int x, int y) {
        return goals[x][y];
    }

    public boolean hasBox(int x, int y) {
        return boxes[x][y];
    }

    public int getPlayerX() {
        return playerX;
    }

    public int getPlayerY() {
        return playerY;
    }
}
