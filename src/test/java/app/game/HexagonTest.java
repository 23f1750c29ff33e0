/*
 * Drives the Hexagon game under Robolectric, starting from Start: tap the hexagon button, start
 * Hexagon with the intent Start sent, and pick size five. The tests then set the board view's
 * private pieces and cells by reflection and feed it touch events. They check the score text, the
 * best score stored under HexagonBestScore5 and shown after reopening or restoring, a refused
 * drop, and the game-over dialog leading back to the size menu.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.StartTest;
import com.bradezo.gamespack.hexagon.Hexagon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import common.GameData;
import common.ViewIds;
import support.ScreenMetrics;

/**
 * xxhdpi is three pixels per dp, so the 360 by 780 dp screen is 1080 by 2340 pixels, the size of
 * the shadow's bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi", shadows = HexagonTest.ShadowDrawnSurfaceView.class)
public class HexagonTest {

    /** A surface whose holder hands out a canvas, as a device's does once the surface exists. */
    @Implements(SurfaceView.class)
    public static class ShadowDrawnSurfaceView extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888));

            @Override
            public Canvas lockCanvas() {
                // The same canvas comes back on every call, so each frame draws onto one bitmap.
                return canvas;
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private Hexagon hexagon;

    /** Start keeps the screen's metrics for the process; the other tests run on the default screen. */
    @After
    public void forgetTheTallScreen() {
        // Clears the static metrics field so that the next test measures its own screen.
        ReflectionHelpers.setStaticField(ScreenMetrics.class, "metrics", null);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private HexagonBoardView openSizeFive() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.hexagon_button);
        hexagon = Robolectric.buildActivity(Hexagon.class, shadowOf(start).getNextStartedActivity()).setup().visible().get();
        hexagon.findViewById(ViewIds.sizeFiveButton).performClick();
        // Runs pending main-thread work, so the board is inside boardContainer before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        HexagonBoardView board = (HexagonBoardView) ((LinearLayout) hexagon.findViewById(ViewIds.boardContainer)).getChildAt(0);
        // Called directly with the board's own holder, so the board's surface-created handling
        // runs.
        board.surfaceCreated(board.getHolder());
        return board;
    }

    /** Puts a piece of the given rows and columns in every slot. */
    private static void givePieces(HexagonBoardView board, int rows, int columns) throws Exception {
        ColorBlock[] pieces = (ColorBlock[]) field(board, "pieces");
        for (int i = 0; i < pieces.length; i++) {
            do {
                // New pieces are drawn until one has the wanted rows and columns, so the loop ends
                // only if ColorBlock can produce that shape.
                pieces[i] = new ColorBlock(board.getContext(), 5);
            } while (pieces[i].rows != rows || pieces[i].columns != columns);
        }
    }

    private static Cell cell(HexagonBoardView board, int row, int col) throws Exception {
        return ((BoardGrid) field(board, "grid")).cells[row][col];
    }

    /** Drags slot 0's piece so that its first cell is drawn over the board cell (row, col). */
    private static void dragOnto(HexagonBoardView board, int row, int col) throws Exception {
        RectF slot = ((RectF[]) field(board, "slotRects"))[0];
        RectF boardRect = (RectF) field(board, "boardRect");
        float block = (float) field(board, "blockSize");
        board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slot.left + 1, slot.top + 1, 0));
        // Maps a board cell to a point: each column steps by block times cos 30 degrees, each row
        // by block times 1.58, less the drag offsets read after the press. Row 0, column 12 gives
        // x = left + 12 × 0.866 × block, about left + 10.39 × block, minus dragOffsetX, and y =
        // top − dragOffsetY.
        float x = (float) (boardRect.left + col * block * Math.cos(Math.PI / 6)) - (float) field(board, "dragOffsetX");
        float y = boardRect.top + row * block * 1.58f - (float) field(board, "dragOffsetY");
        board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String text(int id) {
        return ((TextView) hexagon.findViewById(id)).getText().toString();
    }

    @Test
    public void aPieceDroppedWhereItIsDrawnCompletesALineThatScores() throws Exception {
        HexagonBoardView board = openSizeFive();
        givePieces(board, 1, 1);
        // Row 0 columns 4, 6, 8 and 10 are filled, so a 1-by-1 piece at column 12 completes the
        // line; the empty cells 4 and 12 show that it cleared.
        for (int col = 4; col <= 10; col += 2) cell(board, 0, col).setState(GameData.CellState.STATE_HAS_COLOR);

        dragOnto(board, 0, 12);
        assertEquals(GameData.CellState.STATE_NO_COLOR, cell(board, 0, 4).getState());
        assertEquals(GameData.CellState.STATE_NO_COLOR, cell(board, 0, 12).getState());
        assertEquals("Score: 11", text(ViewIds.scoreText));
        // The best is kept per size under a key ending in 5, and reopening shows it as Best: 11.
        assertEquals(11, GameData.preferences.getInt("HexagonBestScore5", 0));

        openSizeFive();
        assertEquals("Best: 11", text(ViewIds.bestScoreText));
    }

    @Test
    public void aBoardRestoredInANewProcessShowsItsOwnSizesBest() throws Exception {
        GameData.editor.putInt("HexagonBestScore5", 11).commit();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.hexagon_button);
        Intent intent = shadowOf(start).getNextStartedActivity();
        ActivityController<Hexagon> game = Robolectric.buildActivity(Hexagon.class, intent).setup();
        game.get().findViewById(ViewIds.sizeFiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // State is saved before the activity is torn down, as the system does before ending a
        // process.
        game.saveInstanceState(state).pause().stop().destroy();
        // A new process starts the fragment's static numbers at zero.
        for (Field f : HexagonFragment.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                f.setAccessible(true);
                f.setInt(null, 0);
            }
        }
        // Rebuilt with the saved bundle, so Best: 11 must come from restored state rather than
        // from the zeroed static fields.
        hexagon = Robolectric.buildActivity(Hexagon.class, intent).setup(state).get();
        assertEquals("Best: 11", text(ViewIds.bestScoreText));
    }

    @Test
    public void aPieceOverATakenCellStaysInItsSlot() throws Exception {
        HexagonBoardView board = openSizeFive();
        givePieces(board, 1, 1);
        ColorBlock piece = ((ColorBlock[]) field(board, "pieces"))[0];
        cell(board, 4, 8).setState(GameData.CellState.STATE_HAS_COLOR);

        dragOnto(board, 4, 8);
        // The slot still holds the very same piece object, not a replacement.
        assertSame(piece, ((ColorBlock[]) field(board, "pieces"))[0]);
        assertEquals("Score: 0", text(ViewIds.scoreText));
    }

    @Test
    public void aBoardWithNoFitEndsTheGameAndBackReachesTheSizeMenu() throws Exception {
        HexagonBoardView board = openSizeFive();
        givePieces(board, 1, 5);
        BoardGrid grid = (BoardGrid) field(board, "grid");
        // Every visible cell is filled, then these nine are reset to empty, leaving no place for
        // any 1-by-5 piece.
        int[][] free = {{0, 4}, {1, 7}, {2, 4}, {3, 13}, {4, 16}, {5, 13}, {6, 4}, {7, 7}, {8, 4}};
        for (Cell[] row : grid.cells) {
            for (Cell cell : row) if (!cell.isHidden()) cell.setState(GameData.CellState.STATE_HAS_COLOR);
        }
        for (int[] f : free) grid.cells[f[0]][f[1]].reset(board.getContext());

        // A move at (10, 10) with no earlier press is enough for the board to show its game-over
        // dialog.
        board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves the game; finding the size-five button again shows the size
        // menu is back.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(hexagon.findViewById(ViewIds.sizeFiveButton));
    }
}
