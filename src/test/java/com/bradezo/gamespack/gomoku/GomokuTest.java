/*
 * Robolectric tests for Gomoku that open GomokuMain with the Intent Start sends, tap cells of its
 * GomokuView and check the static state of BoardLogic. That state covers the stones in cells, the
 * computer's last move in computerX and computerY, status, gameState and winLine. Stones are coded
 * 1 for the player and 2 for the computer, and cells are counted from 1. Helpers put stones
 * straight into BoardLogic to build positions, count stones by code and check where the computer
 * replied. BoardLogic and GomokuView keep their state in static fields, so each scenario builds a
 * fresh activity or calls BoardLogic.reset first.
 */
package com.bradezo.gamespack.gomoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.Words;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Random;

import common.GameData;
import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GomokuTest {

    /**
     * Start is built and the clock is moved 1.5 s ahead before the gomoku button is clicked. The
     * Intent Start then launches is returned, so every test opens GomokuMain the way the app does.
     */
    static Intent fromStart() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        start.findViewById(ViewIds.gomoku_button).performClick();
        return shadowOf(start).getNextStartedActivity();
    }

    /** Taps the middle of cell (c, r), counted from 1 like BoardLogic.cells. */
    static void tap(GomokuView view, int c, int r) {
        // The touch point is the cell's centre: with a cell width of 40, column 2 gives x = 1.5 ×
        // 40 = 60.
        float x = (c - 0.5f) * GomokuMain.cellWidth, y = (r - 0.5f) * GomokuMain.cellHeight;
        // A down and an up event go straight to onTouchEvent without dispatch, so the view sees
        // one complete tap at that point.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Places stone p in column c on every listed row, so put((char) 1, 2, 3, 4, 5) builds a
     * vertical run at (2,3), (2,4) and (2,5).
     */
    static void put(char p, int c, int... rows) {
        for (int r : rows) BoardLogic.placePiece(c, r, p);
    }

    static int count(char p) {
        int n = 0;
        // Scans a fixed 32 × 32 range, so the count covers any board that fits in it; slot 0 of
        // each cell holds the stone code.
        for (int c = 0; c < 32; c++) for (int r = 0; r < 32; r++) if (BoardLogic.cells[c][r][0] == p) n++;
        return n;
    }

    static boolean computerAt(int c, int... rows) {
        // True when the computer's last move is column c on any of the given rows, so one call
        // accepts either end of a vertical line.
        for (int r : rows) if (BoardLogic.computerX == c && BoardLogic.computerY == r) return true;
        return false;
    }

    @Test
    public void playBothWaysUndoNewGameSizeAndHelp() {
        ActivityController<GomokuMain> controller = Robolectric.buildActivity(GomokuMain.class, fromStart()).setup();
        GomokuMain main = controller.get();
        GomokuView view = main.boardView;
        // With effects on and a media-info provider that accepts any source, the end-of-game sound
        // can be created and played under ShadowMediaPlayer.
        GameData.effectOn = true;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // A new game starts with the computer's stone at (5,6).
        assertEquals(2, BoardLogic.cells[5][6][0]);

        // One tap gives the player's stone and the computer's reply, so two computer stones are
        // counted. Undo must take back both moves, leaving only the opening stone.
        tap(view, 2, 2);
        assertEquals(1, BoardLogic.cells[2][2][0]);
        assertEquals(2, count((char) 2));
        main.undoButton.performClick();
        assertEquals(0, BoardLogic.cells[2][2][0]);
        assertEquals(1, count((char) 2));

        // The player makes an open four; the computer blocks one end, the player takes the other.
        put((char) 1, 2, 3, 4, 5);
        // Column 2, rows 3 to 6, is now an open four, so the computer must block at row 2 or row
        // 7. The next tap takes whichever end is left and makes five.
        tap(view, 2, 6);
        assertTrue(computerAt(2, 2, 7));
        tap(view, 2, computerAt(2, 2) ? 7 : 2);
        // Status 2 is the player's win, and soundToPlay 2 is the sound queued for it.
        assertEquals(2, BoardLogic.status);
        assertEquals(2, GomokuMain.soundToPlay);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        int c = BoardLogic.winLine[2][0], r = BoardLogic.winLine[2][1];
        // The centre of the third cell of the winning line must be painted pure red on the drawn
        // board.
        assertEquals(Color.RED, screen.getPixel((int) ((c - 0.5f) * GomokuMain.cellWidth), (int) ((r - 0.5f) * GomokuMain.cellHeight)));
        // After 600 ms on the main looper the queued sound has been taken, soundToPlay is back to
        // 0 and the activity's MediaPlayer is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, GomokuMain.soundToPlay);
        MediaPlayer winSound = main.mediaPlayer;
        assertTrue(winSound.isPlaying());

        // Taps wait for a new game.
        tap(view, 9, 9);
        // Once the game is over, a tap places nothing until a new game starts.
        assertEquals(0, BoardLogic.cells[9][9][0]);
        main.newGameButton.performClick();
        assertEquals(1, count((char) 2));
        assertEquals(0, count((char) 1));

        // The computer extends its open three and then wins when the player leaves the four open.
        put((char) 2, 8, 3, 4, 5);
        tap(view, 1, 12);
        assertTrue(computerAt(8, 2, 6));
        tap(view, 2, 12);
        assertEquals(3, BoardLogic.status);
        // The fifth cell of winLine holds a computer stone.
        assertEquals(2, BoardLogic.cells[BoardLogic.winLine[4][0]][BoardLogic.winLine[4][1]][0]);
        // Each game's end sound releases the one before; leaving releases the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MediaPlayer loseSound = main.mediaPlayer;
        // The first game's MediaPlayer has reached END once the second game's sound took its
        // place. Destroying the activity below must end the second one too.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(winSound).getState());

        // Size 9x7 is kept across a restart.
        main.sizeButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(7, GomokuView.columnCount);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loseSound).getState());
        // The static sizes are zeroed, so the rebuilt activity must restore 7 and 9 itself rather
        // than keep the old statics.
        GomokuView.columnCount = GomokuView.rowCount = 0;
        main = Robolectric.buildActivity(GomokuMain.class, fromStart()).setup().get();
        assertEquals(7, GomokuView.columnCount);
        assertEquals(9, GomokuView.rowCount);
        // On this board the computer's opening stone is at (3,4).
        assertEquals(2, BoardLogic.cells[3][4][0]);

        main.helpButton.performClick();
        // The help button starts GomokuHelp, and its help text must not be empty.
        Intent help = shadowOf(main).getNextStartedActivity();
        GomokuHelp helpScreen = Robolectric.buildActivity(GomokuHelp.class, help).setup().get();
        assertTrue(((TextView) helpScreen.findViewById(ViewIds.helpText)).getText().length() > 0);
    }

    @Test
    public void buttonWordsFitWholeInTheirSquares() {
        // Words runs the block once for each of its screen widths px. The new-game button must be
        // an eighth of that width, for example 60 for 480, and Words.readable checks the words of
        // all four buttons.
        Words.onNarrowAndWideScreens(px -> {
            GomokuMain main = Robolectric.buildActivity(GomokuMain.class, fromStart()).setup().get();
            assertEquals(px / 8, main.newGameButton.getWidth());
            Words.readable(main, ViewIds.newGameButton, ViewIds.sizeButton, ViewIds.undoButton, ViewIds.helpButton);
        });
    }

    @Test
    public void computerCompletesItsFourBeforeBlockingAndBlocksAFour() {
        GomokuView view = Robolectric.buildActivity(GomokuMain.class, fromStart()).setup().get().boardView;
        // Computer four 5,3..5,6 (with the centre stone), closed above by the player, open below.
        put((char) 1, 5, 2);
        put((char) 2, 5, 3, 4, 5);
        put((char) 1, 8, 3, 4, 5);
        // The player makes an open four; the computer takes its own five instead.
        tap(view, 8, 6);
        assertTrue(computerAt(5, 7));
        assertEquals(3, BoardLogic.status);

        // A player four closed above by the computer is blocked at its open end.
        BoardLogic.reset();
        // The computer stone at (2,2) closes the player's run from above, so after the tap at
        // (2,6) the only block is (2,7). A gameState of 0 means play goes on.
        put((char) 2, 2, 2);
        put((char) 1, 2, 3, 4, 5);
        tap(view, 2, 6);
        assertTrue(computerAt(2, 7));
        assertEquals(0, BoardLogic.gameState);
    }

    @Test
    public void aFullBoardBringsNoComputerStone() {
        GomokuView view = Robolectric.buildActivity(GomokuMain.class, fromStart()).setup().get().boardView;
        // Stones in runs of at most two every way; the player's cell (1,2) is left empty.
        for (int c = 1; c <= GomokuView.columnCount; c++)
            for (int r = 1; r <= GomokuView.rowCount; r++)
                put((char) (1 + (c / 2 + r) % 2), c, r);
        // The player's cell (1,2) is emptied after the fill, which also overwrote the opening
        // stone.
        put((char) 0, 1, 2);
        int computer = count((char) 2);
        tap(view, 1, 2);
        // The tap fills the last free cell: the player gains it, the computer places nothing and
        // gameState stays 0.
        assertEquals(GomokuView.columnCount * GomokuView.rowCount - computer, count((char) 1));
        assertEquals(computer, count((char) 2));
        assertEquals(0, BoardLogic.gameState);
    }

    @Test
    public void computerNeverPicksATakenOrOffBoardCell() {
        GomokuView view = Robolectric.buildActivity(GomokuMain.class, fromStart()).setup().get().boardView;
        // Seed 7 makes the random games repeat the same moves on every run.
        Random random = new Random(7);
        for (int game = 0; game < 4; game++) {
            BoardLogic.reset();
            // Each game runs while gameState is 0, one player move per pass.
            for (int moves = 1; BoardLogic.gameState == 0; moves++) {
                int c, r;
                // Cells are drawn until an empty one comes up, so every tap is a legal move.
                do {
                    c = 1 + random.nextInt(GomokuView.columnCount);
                    r = 1 + random.nextInt(GomokuView.rowCount);
                } while (BoardLogic.cells[c][r][0] != 0);
                tap(view, c, r);
                // Each tap adds exactly one player stone. If it wins (status 2), the computer
                // makes no reply and the game ends.
                assertEquals(moves, count((char) 1));
                if (BoardLogic.status == 2) break;
                // Otherwise the computer has its opening stone plus one reply per move, and that
                // reply lies inside the board.
                assertEquals(moves + 1, count((char) 2));
                assertTrue(BoardLogic.computerX >= 1 && BoardLogic.computerX <= GomokuView.columnCount);
                assertTrue(BoardLogic.computerY >= 1 && BoardLogic.computerY <= GomokuView.rowCount);
            }
        }
    }
}
