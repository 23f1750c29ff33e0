/*
 * Reads and changes static SokobanMain state: gameState, cellSize, moves and currentLevel. onDraw
 * and onTouchEvent both place the grid with left and top, so a tap maps back to the cell that was
 * drawn there. A tap becomes a one-step GameState.move, and only a move that succeeds is counted,
 * checked for a solve and repainted.
 */
package com.bradezo.gamespack.sokoban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import common.DrawableIds;
import game.GameState;

/**
 * The Sokoban board: draws {@link SokobanMain#gameState} centred, {@link SokobanMain#cellSize}
 * px per cell. A tap beside the player (left, right, above or below it, the farther direction
 * wins) moves it one cell that way; a solve goes on to the next level.
 */
public class SokobanView extends View {
    /**
     * The order must match the index constants on the next line, because art[i] is decoded from
     * artIds[i].
     */
    private static final int[] artIds = {DrawableIds.sokoban_wall, DrawableIds.sokoban_floor,
            DrawableIds.sokoban_goal, DrawableIds.sokoban_box, DrawableIds.sokoban_box_on_goal,
            DrawableIds.sokoban_player};
    private static final int WALL = 0, FLOOR = 1, GOAL = 2, BOX = 3, BOX_ON_GOAL = 4, PLAYER = 5;
    private final Bitmap[] art = new Bitmap[artIds.length];
    /**
     * The cell size the art was last scaled to; it starts at 0, so the first draw with a positive
     * size decodes all six images.
     */
    private int artSize;

    public SokobanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Restarts the current level. */
    public void reset() {
        SokobanMain.gameState.loadLevel(SokobanMain.currentLevel);
        SokobanMain.moves = 0;
        invalidate();
    }

    /**
     * Centring offset, with odd slack rounded toward zero: a view 1081 px wide holding 10 cells of
     * 100 gives (1081 - 1000) / 2 = 40.
     */
    private int left(GameState state) {
        return (getWidth() - state.getWidth() * SokobanMain.cellSize) / 2;
    }

    private int top(GameState state) {
        return (getHeight() - state.getHeight() * SokobanMain.cellSize) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GameState state = SokobanMain.gameState;
        int size = SokobanMain.cellSize;
        if (state == null || size <= 0) return;
        // Images are rescaled only when the size changes, so every other draw reuses the six
        // cached bitmaps.
        if (artSize != size) {
            for (int i = 0; i < art.length; i++) {
                art[i] = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), artIds[i]), size, size, true);
            }
            artSize = size;
        }
        int left = left(state), top = top(state);
        for (int y = 0; y < state.getHeight(); y++) {
            for (int x = 0; x < state.getWidth(); x++) {
                float px = left + x * size, py = top + y * size;
                if (state.isWall(x, y)) {
                    canvas.drawBitmap(art[WALL], px, py, null);
                    continue;
                }
                canvas.drawBitmap(art[state.isGoal(x, y) ? GOAL : FLOOR], px, py, null);
                // A box hides the player, so if both share a cell only the box is drawn.
                if (state.hasBox(x, y)) {
                    canvas.drawBitmap(art[state.isGoal(x, y) ? BOX_ON_GOAL : BOX], px, py, null);
                } else if (x == state.getPlayerX() && y == state.getPlayerY()) {
                    canvas.drawBitmap(art[PLAYER], px, py, null);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        GameState state = SokobanMain.gameState;
        if (event.getAction() != MotionEvent.ACTION_DOWN || state == null || SokobanMain.cellSize <= 0) {
            return true;
        }
        int size = SokobanMain.cellSize;
        // Float division followed by floor maps taps left of or above the board to negative cells:
        // with size 40, a tap 10 px left of the board gives floor(-0.25) = -1, where an int cast
        // would give 0.
        int dx = (int) Math.floor((event.getX() - left(state)) / size) - state.getPlayerX();
        int dy = (int) Math.floor((event.getY() - top(state)) / size) - state.getPlayerY();
        if (dx == 0 && dy == 0) return true;
        // signum caps the step at one cell, and a tie goes horizontal: dx = 3 with dy = -3 moves
        // right by one.
        boolean moved = Math.abs(dx) >= Math.abs(dy)
                ? state.move(Integer.signum(dx), 0)
                : state.move(0, Integer.signum(dy));
        if (moved) {
            SokobanMain.moves++;
            if (state.isSolved()) SokobanMain.nextLevel();
            invalidate();
        }
        return true;
    }
}
