package com.bradezo.gamespack.mahjong;

/**
 * Undo/redo stack of removed tile pairs. Entries below size are applied moves; the undoneCount
 * entries from size upward are undone moves that redo can reapply.
 */
class MoveHistory {
    /**
     * Holds at most 72 moves, and push does not check the bound, so callers test isFull first.
     */
    private final Move [] moves = new Move[72];
    private int size = 0;
    private int undoneCount = 0;
    private final MahjongMain activity;

    MoveHistory(MahjongMain activity) {
        this.activity = activity;
    }

    /**
     * Redo move. Remove the tiles of the last undone move again.
     */
    void redo() {
        // undoneCount counts undone moves, so it is zero when there is nothing to redo.
        if (undoneCount > 0) {
            activity.clearSelection();
            // moves[size] is the most recently undone move, because undo decremented size before
            // restoring it.
            moves[size].hide();
            ++size;
            --undoneCount;
            activity.onBoardChanged();
        }
    }

    /**
     * Clear move history and redo.
     */
    void clear(boolean ignored) {
        undoneCount = 0;
        size = 0;
        for (int i = 0; i < moves.length; ++i)
            moves[i] = null;
    }

    /**
     * Undo move. Put the tiles of the last move back on the board.
     */
    void undo() {
        if (size > 0) {
            activity.clearSelection();
            // Pre-decrement selects the last applied move and leaves it in the array so redo can
            // hide it again.
            moves[--size].restore();
            undoneCount++;
            activity.onBoardChanged();
        }
    }

    /**
     * Push removed tile locations to the tiles array.
     *
     * @param key1 -- key of the first tile
     *             removed in the latest move
     * @param lvl1 -- level of the first tile
     *             removed in the latest move
     * @param col1 -- column of the first tile
     *             removed in the latest move
     * @param row1 -- row of the first tile
     *             removed in the latest move
     *
     * @param key2 -- key of the second tile
     *             removed in the latest move
     * @param lvl2 -- level of the second tile
     *             removed in the latest move
     * @param col2 -- column of the second tile
     *             removed in the latest move
     * @param row2 -- row of second tile
     *             removed in the latest move
     */
    void push(int key1, int lvl1, int col1, int row1,
                       int key2, int lvl2, int col2, int row2) {
        // A new move overwrites the slot of the oldest pending redo, so the redo count is dropped
        // below.
        moves[size++] = new Move(key1, lvl1, col1, row1, key2, lvl2, col2, row2);
        if (undoneCount > 0)
            undoneCount =0;
    }

    void clearRedo() {
        undoneCount = 0;
    }

    /**
     * Getter.
     *
     * @return move history size.
     */
    int getSize() {
        return size;
    }

    /**
     * Check if history is full.
     *
     * @return true if full.
     */
    boolean isFull() {
        return size == moves.length;
    }

    /**
     * One move records both tiles of a removed pair, each with its grid position and the key it
     * held before removal.
     */
    private class Move {
        final int lvl1, col1, row1, prevKey1, lvl2, col2, row2, prevKey2;

        Move(int tileId1, int lvl1, int col1, int row1,
             int tileId2, int lvl2, int col2, int row2) {
            this.prevKey1 = tileId1;
            this.lvl1 = lvl1;
            this.col1 = col1;
            this.row1 = row1;
            this.prevKey2 = tileId2;
            this.lvl2 = lvl2;
            this.col2 = col2;
            this.row2 = row2;
        }

        void hide() {
            // The grid is indexed level, row, column, in that order; -4 marks an emptied cell.
            activity.tileGrid[lvl1][row1][col1] = -4;
            activity.tileGrid[lvl2][row2][col2] = -4;
        }

        void restore() {
            // Writing back the saved keys is exact only if the cells have not changed since hide.
            activity.tileGrid[lvl1][row1][col1] = prevKey1;
            activity.tileGrid[lvl2][row2][col2] = prevKey2;
        }
    }
}
