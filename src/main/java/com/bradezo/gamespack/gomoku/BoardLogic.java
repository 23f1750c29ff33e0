/*
 * Holds the Gomoku game as static state shared by the activity and the board view: a 32 by 32 grid
 * where 0 is empty, 1 a player stone, 2 a computer stone and 3 the border ring around the playing
 * area. A tap goes through handleTap, which maps pixels to a cell and places the player's stone.
 * It then checks for five in a row and, while the game is still on, lets computerMove pick and
 * place a reply and checks again. placePiece keeps a bounding box of played cells that limits both
 * the win check and the move search. reset must run before play, since it draws the border, puts
 * the computer's opening stone in the centre and sets gameState to 0.
 */
package com.bradezo.gamespack.gomoku;

public abstract class BoardLogic {

    /**
     * Indexed [column][row][layer]; columns 1..columnCount and rows 1..rowCount are the board, and
     * index 0 and count+1 hold the border value 3. Only layer 0 is read or written here.
     */
    public static char[][][] cells = new char[32][32][2];
    /**
     * Set to 0 by reset, 2 when the player wins and 3 when the computer wins.
     */
    public static int status = 1;
    /**
     * Last cell the computer played; the view outlines it and undo clears it.
     */
    public static int computerX = 0;
    public static int computerY = 0;
    /**
     * Cell of the last player tap, 1-based; it is set even when the tap lands off the board or on
     * a taken cell.
     */
    public static int playerX = 0;
    public static int playerY = 0;
    /**
     * Five column/row pairs of the winning run, filled by setWinLine and drawn by the view while
     * gameState is 1.
     */
    public static int[][] winLine = new int[][]{
            {0, 0},
            {0, 0},
            {0, 0},
            {0, 0},
            {0, 0}
    };
    /**
     * Per-cell move scores, rebuilt on each computerMove.
     */
    static int[][] scores = new int[32][32];
    /**
     * Bounding box of placed stones, clamped by placePiece to 4..27 so that scans from min-4 to
     * max+4 stay inside the 32-wide arrays.
     */
    static int minX = 15, maxX = 15, minY = 15, maxY = 15;
    static char turnPiece = 1;
    /**
     * 1 when the game is over (and before the first reset), 0 while play goes on; taps and undo
     * are ignored at 1, and the sound timer only plays at 1.
     */
    static int gameState = 1;

    /**
     * check to see if either computer or player has five in a row;
     * with mode 1 the game is ended and the winning line is recorded
     *
     * @return 0 means nobody wins, otherwise the winning piece (1 player, 2 computer)
     */
    static int checkWinner(int mode) {
        int i, j, k;
        // Direction k: 0 right along a row, 1 down a column, 2 down-right diagonal, 3 down-left
        // diagonal; setWinLine uses the same numbering. Each run is found from its first stone, so
        // these four directions cover every line.
        int[] dx = {1, 0, 1, -1};
        int[] dy = {0, 1, 1, 1};
        char p;

        for (i = BoardLogic.minX
                - 4; i < BoardLogic.maxX + 4; i++) {
            for (j = BoardLogic.minY
                    - 4; j < BoardLogic.maxY + 4; j++) {
                p = BoardLogic.cells[i][j][0];
                // Empty and border cells cannot start a run.
                if (p <= 0 || p == 3) {
                    continue;
                }
                for (k = 0; k < 4; k++) {
                    // The first neighbour is read straight from the array; steps two to four go
                    // through getCell, which treats indexes outside 0..31 as border.
                    if (BoardLogic.cells[i
                            + dx[k]][j + dy[k]][0] != p) {
                        continue;
                    }
                    if (BoardLogic.getCell(i + 2 * dx[k],
                            j + 2 * dy[k]) != p) {
                        continue;
                    }
                    if (BoardLogic.getCell(i + 3 * dx[k],
                            j + 3 * dy[k]) != p) {
                        continue;
                    }
                    if (BoardLogic.getCell(i + 4 * dx[k],
                            j + 4 * dy[k]) != p) {
                        continue;
                    }
                    // Mode 1 ends the game; any other mode only reports the winner. Code 2 asks
                    // GomokuMain's timer for the win sound, 1 for the lose sound.
                    if (mode == 1) {
                        gameState = 1;
                        setWinLine(i, j, k);
                        if (p == 1) {
                            BoardLogic.status = 2;
                            GomokuMain.soundToPlay = 2;
                        } else {
                            BoardLogic.status = 3;
                            GomokuMain.soundToPlay = 1;
                        }
                    }
                    // The first run found in scan order is the one returned and drawn.
                    return p;
                }
            }
        }
        return 0;
    }

    // picks the highest-scoring cell near the pieces, breaking ties at random
    static void computerMove() {
        int i, j, k, bestScore[] = new int[2],
                bestX[] = new int[2], bestY[] = new int[2];
        int[] dx = {1, 0, 1, -1};
        int[] dy = {0, 1, 1, 1};

        // Starts below the -200000 given to blocked cells, so the first scanned cell always
        // replaces it.
        bestScore[0] = bestScore[1] = -300000;
        bestX[0] = bestY[0] = bestX[1] = bestY[1] = 1;

        for (i = 1; i < 31; i++) {
            for (j = 1; j < 31; j++) {
                BoardLogic.scores[i][j] = 0;
            }
        }
        // An empty cell on the board scores by the runs it would extend (computer) or block
        // (player) in the four directions of checkWinner. A taken, border or off-board cell
        // scores below every empty cell, so it is never chosen while an empty one is left.
        for (i = 0; i < 31; i++) {
            for (j = 0; j < 31; j++) {
                if (i < 1 || i > GomokuView.columnCount || j < 1 || j > GomokuView.rowCount
                        || BoardLogic.cells[i][j][0] != 0) {
                    BoardLogic.scores[i][j] = -200000;
                    continue;
                }
                for (k = 0; k < 4; k++) {
                    BoardLogic.scores[i][j] += BoardLogic.lineScore(i, j, dx[k], dy[k], (char) 2)
                            + BoardLogic.lineScore(i, j, dx[k], dy[k], (char) 1);
                }
            }
        }
        // Only the bounding box widened by 4 is searched. That covers every cell next to a stone,
        // and only those cells can get a score above zero from lineScore.
        for (i = BoardLogic.minX
                - 4; i < BoardLogic.maxX + 4; i++) {
            for (j = BoardLogic.minY
                    - 4; j < BoardLogic.maxY + 4; j++) {
                // A tie replaces the current best on a coin flip, so the pick among equal cells
                // varies from game to game.
                if (BoardLogic.scores[i][j] >= bestScore[0]) {
                    if (BoardLogic.scores[i][j] == bestScore[0]) {
                        if (Math.random() >= 0.5) {
                            continue;
                        }
                    }
                    bestScore[0] = BoardLogic.scores[i][j];
                    bestX[0] = i;
                    bestY[0] = j;
                }
            }
        }

        // Only taken, border and off-board cells score -200000: with no empty cell left, the
        // computer places nothing.
        if (bestScore[0] == -200000) {
            return;
        }
        // The move is recorded so the view can outline it and undo can clear it.
        BoardLogic.placePiece(bestX[0], bestY[0], (char) 2);
        BoardLogic.computerX = bestX[0];
        BoardLogic.computerY = bestY[0];
    }

    /**
     * Scores the run of piece p that a stone at x,y joins along dx,dy: the stones of p next to it
     * on both sides and how many of the two ends stay empty. Making five (computer) scores above
     * everything, stopping five (player) above all the rest; a shorter run scores by its length
     * and open ends, the computer's own a quarter above the player's.
     */
    static int lineScore(int x, int y, int dx, int dy, char p) {
        // Rows are the run length n (0..3), columns the number of open ends (0..2). Example: two
        // computer stones beside x,y with both ends empty give weights[2][2] = 200, plus 200/4 =
        // 250; the same player run gives 200.
        int[][] weights = {{0, 0, 0}, {0, 3, 20}, {0, 30, 200}, {0, 300, 4000}};
        int n = 0, open = 0, s, score;

        // Walks forward while the stones match p; s ends one past the run, where the end cell is
        // tested for emptiness. getCell returns 3 beyond the arrays, which stops the walk.
        for (s = 1; BoardLogic.getCell(x + s * dx, y + s * dy) == p; s++) {
            n++;
        }
        if (BoardLogic.getCell(x + s * dx, y + s * dy) == 0) {
            open++;
        }
        for (s = 1; BoardLogic.getCell(x - s * dx, y - s * dy) == p; s++) {
            n++;
        }
        if (BoardLogic.getCell(x - s * dx, y - s * dy) == 0) {
            open++;
        }

        // n counts stones on both sides, so a stone here joining two and two also makes five.
        if (n >= 4) {
            return p == 2 ? 1000000 : 100000;
        }
        score = weights[n][open];
        if (p == 2) {
            score += score / 4;
        }
        return score;
    }

    /**
     * Also used with p = 0 to clear a cell on undo; the bounding box only grows until reset.
     */
    static void placePiece(int x, int y, char p) {
        if (x < minX) minX = x;
        if (x > maxX) maxX = x;
        if (y < minY) minY = y;
        if (y > maxY) maxY = y;

        // Clamping keeps minX-4 and maxX+4 within 0..31 for the scans in checkWinner and
        // computerMove; a stone in column 1 still lies inside the scan, which then starts at 0.
        if (minX < 4) minX = 4;
        if (minY < 4) minY = 4;
        if (maxX > 27) maxX = 27;
        if (maxY > 27) maxY = 27;
        cells[x][y][0] = p;
    }

    public static void reset() {
        int i, j;

        // Clears columns 1..columnCount and rows 1..rowCount, then frames them with border value 3
        // at index 0 and count+1 on all four sides.
        for (i = 1; i < GomokuView.columnCount + 1; i++) {
            for (j = 1; j < GomokuView.rowCount + 1; j++) {
                BoardLogic.cells[i][j][0] = 0;
            }
        }

        for (i = 0; i < GomokuView.columnCount + 2; i++) {
            BoardLogic.cells[i][0][0] = 3;
        }
        for (i = 0; i < GomokuView.rowCount + 2; i++) {
            BoardLogic.cells[0][i][0] = 3;
        }
        for (i = 0; i < GomokuView.columnCount + 2; i++) {
            BoardLogic.cells[i][GomokuView.rowCount + 1][0] = 3;
        }
        for (i = 0; i < GomokuView.rowCount + 2; i++) {
            BoardLogic.cells[GomokuView.columnCount + 1][i][0] = 3;
        }

        // The computer opens in the centre: with 10 columns and 13 rows that is cell (5, 6).
        BoardLogic.cells[GomokuView.columnCount / 2][GomokuView.rowCount / 2][0] = 2;
        BoardLogic.status = 0;
        BoardLogic.turnPiece = 1;

        // The bounding box restarts at the opening stone.
        BoardLogic.minX = BoardLogic.maxX = GomokuView.columnCount / 2;
        BoardLogic.minY = BoardLogic.maxY = GomokuView.rowCount / 2;
        BoardLogic.gameState = 0;
    }

    public static void handleTap(int curX, int curY) {
        // Pixels map to 1-based cells: with cellWidth 108, x = 250 gives 250 / 108 = 2, so column
        // 3.
        BoardLogic.playerX = curX / GomokuMain.cellWidth + 1;
        BoardLogic.playerY = curY / GomokuMain.cellHeight + 1;

        if (tryPlacePlayer()) {
            BoardLogic.checkWinner(1);
            // checkWinner(1) sets gameState to 1 on a player win, which skips the computer's
            // reply.
            if (BoardLogic.gameState == 0) {
                BoardLogic.computerMove();
                BoardLogic.checkWinner(1);
            }
        }
    }

    /**
     * Bounds-checked read: any coordinate outside 0..31 counts as border (3), so run walks stop at
     * the array edge instead of throwing.
     */
    static int getCell(int x, int y) {
        if (x < 0) {
            return 3;
        }
        if (y < 0) {
            return 3;
        }
        if (x > 31) {
            return 3;
        }
        if (y > 31) {
            return 3;
        }

        return BoardLogic.cells[x][y][0];
    }

    /**
     * Fills winLine with the five cells from x,y in direction 0..3, stepping the same way as the
     * dx/dy tables in checkWinner; any other direction leaves entries 1..4 unchanged.
     */
    static void setWinLine(int x, int y, int direction) {
        BoardLogic.winLine[0][0] = x;
        BoardLogic.winLine[0][1] = y;

        switch (direction) {
            case 0:
                BoardLogic.winLine[1][0] = x + 1;
                BoardLogic.winLine[1][1] = y;
                BoardLogic.winLine[2][0] = x + 2;
                BoardLogic.winLine[2][1] = y;
                BoardLogic.winLine[3][0] = x + 3;
                BoardLogic.winLine[3][1] = y;
                BoardLogic.winLine[4][0] = x + 4;
                BoardLogic.winLine[4][1] = y;
                break;
            case 1:
                BoardLogic.winLine[1][0] = x;
                BoardLogic.winLine[1][1] = y + 1;
                BoardLogic.winLine[2][0] = x;
                BoardLogic.winLine[2][1] = y + 2;
                BoardLogic.winLine[3][0] = x;
                BoardLogic.winLine[3][1] = y + 3;
                BoardLogic.winLine[4][0] = x;
                BoardLogic.winLine[4][1] = y + 4;
                break;
            case 2:
                BoardLogic.winLine[1][0] = x + 1;
                BoardLogic.winLine[1][1] = y + 1;
                BoardLogic.winLine[2][0] = x + 2;
                BoardLogic.winLine[2][1] = y + 2;
                BoardLogic.winLine[3][0] = x + 3;
                BoardLogic.winLine[3][1] = y + 3;
                BoardLogic.winLine[4][0] = x + 4;
                BoardLogic.winLine[4][1] = y + 4;
                break;
            case 3:
                BoardLogic.winLine[1][0] = x - 1;
                BoardLogic.winLine[1][1] = y + 1;
                BoardLogic.winLine[2][0] = x - 2;
                BoardLogic.winLine[2][1] = y + 2;
                BoardLogic.winLine[3][0] = x - 3;
                BoardLogic.winLine[3][1] = y + 3;
                BoardLogic.winLine[4][0] = x - 4;
                BoardLogic.winLine[4][1] = y + 4;
                break;
        }
    }

    /**
     * Rejects taps outside the board's columns and rows, which also keeps the border ring from
     * being written.
     */
    static boolean tryPlacePlayer() {
        if (BoardLogic.playerX < 1
                || BoardLogic.playerX > GomokuView.columnCount) {
            return false;
        }
        if (BoardLogic.playerY < 1
                || BoardLogic.playerY > GomokuView.rowCount) {
            return false;
        }
        // A taken cell is refused, so handleTap does nothing for that tap.
        if (BoardLogic.cells[BoardLogic.playerX][BoardLogic.playerY][0] != 0) {
            return false;
        }
        BoardLogic.placePiece(BoardLogic.playerX, BoardLogic.playerY, (char) 1);

        return true;
    }

}
