/*
 * Runs a grid game where the player drags through touching tiles of equal power-of-two value and
 * joins them. initGame fills a rows × boardSize grid of Tile objects with random values and builds
 * a new random colour table. During a drag, onTouchEvent grows or trims the chain held in
 * selected. On release, a valid chain merges into its last tile, the other chain tiles are
 * rerolled, the score grows, the best score is saved under modeId and the board is checked for a
 * dead end. drawFrame paints the same tiles and selection. colorFor reads colorTable, which only
 * initGame fills.
 */
package com.bradezo.gamespack.puzzle2248;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;

import support.PrefsStore;
import support.ThreadUtils;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import common.StringRes;

import settings.GameDefaults;
import settings.ScoreKeys;

import sprites.Sprite;
import sprites.SpriteHitTest;

public class GameView extends BaseSurfaceViewFPS {

    /**
     * Indexed [row][col]; stays null until initGame, and needsBoard guards every reader against
     * that.
     */
    private Tile[][] tiles;
    /**
     * Tiles in drag order: the first sets the chain colour and the last takes the merged value.
     * Copy-on-write lets drawChain iterate a snapshot while onTouchEvent adds and removes entries.
     */
    private final CopyOnWriteArrayList<Tile> selected = new CopyOnWriteArrayList<>();

    private long score = 0;
    private long bestScore = 0;

    /**
     * These defaults hold only for the AttributeSet constructors. boardSize is the column count,
     * rows the row count, and modeId is used only to key the stored best score.
     */
    private int modeId = GameDefaults.values[0];
    private int boardSize = GameDefaults.values[1];
    private int rows = GameDefaults.values[2];

    /**
     * Tail of the current chain, or null when no drag is active; a new tile must lie within one
     * row and one column of it.
     */
    private Tile lastSelected = null;
    /**
     * Set when the dead-board dialog opens so later releases do not open a second one; initGame
     * clears it.
     */
    private boolean gameOver = false;

    /**
     * Shared by all instances and indexed by log2(value) − 1; filled with random 24-bit colours on
     * each initGame, so colours change from game to game.
     */
    private static int[] colorTable;

    public GameView(Context context, int modeId, int boardSize, int rows) {
        super(context);
        this.modeId = modeId;
        this.boardSize = boardSize;
        this.rows = rows;
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // True when no tile has an empty or equal neighbour left to join with.
    private boolean hasNoMoves() {
        // An unbuilt or mismatched board counts as still having moves, which keeps the game-over
        // check quiet.
        if (needsBoard()) return false;

        // Looking only right, down, up-right and down-right from each tile still covers all eight
        // directions, because every pair is seen from its left or upper member.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < boardSize; col++) {
                Tile currentTile = tiles[row][col];
                if (currentTile == null) return false;

                if (col + 1 < boardSize) {
                    Tile rightTile = tiles[row][col + 1];
                    if (rightTile == null || currentTile.getValue() == rightTile.getValue()) return false;
                }

                if (row + 1 < rows) {
                    Tile bottomTile = tiles[row + 1][col];
                    if (bottomTile == null || currentTile.getValue() == bottomTile.getValue()) return false;
                }

                if (col + 1 < boardSize && row - 1 >= 0 && row - 1 < rows) {
                    Tile rightTop = tiles[row - 1][col + 1];
                    if (rightTop == null || currentTile.getValue() == rightTop.getValue()) return false;
                }

                if (col + 1 < boardSize && row + 1 < rows) {
                    Tile rightBottom = tiles[row + 1][col + 1];
                    if (rightBottom == null || currentTile.getValue() == rightBottom.getValue()) return false;
                }
            }
        }
        return true;
    }

    private void drawTiles(Canvas canvas, Paint paint) {
        if (needsBoard()) return;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < boardSize; c++) {
                tiles[r][c].draw(canvas, paint);
            }
        }
    }

    private void drawChain(Canvas canvas, Paint paint) {
        // A single tile has no segment to draw.
        if (selected.size() < 2) return;
        paint.setStrokeWidth(screenWidth * 0.02f);
        paint.setColor(selected.get(0).getColor());
        for (int i = 0; i < selected.size() - 1; i++) {
            Sprite t = selected.get(i);
            Sprite nt = selected.get(i + 1);
            canvas.drawLine(t.getCenterX(), t.getCenterY(), nt.getCenterX(), nt.getCenterY(), paint);
        }
    }

    private void drawScore(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLUE);
        paint.setTextSize(screenHeight * 0.03f);
        canvas.drawText("Score: " + score + "  Best score: " + bestScore,
                screenWidth * 0.5f,
                screenHeight * 0.95f,
                paint);
    }

    @Override
    public void drawFrame() {
        // Chain lines go first so the tiles paint over their ends.
        drawChain(canvas, paint);
        drawTiles(canvas, paint);
        drawScore(canvas, paint);
    }

    @Override
    protected void initGame() {
        gameOver = false;
        score = 0;
        bestScore = PrefsStore.getLong(getContext(), ScoreKeys.bestScoreKey(modeId), 0L);
        float cellSize;

        float margin = screenWidth * 0.04f;

        float mDensity = Resources.getSystem().getDisplayMetrics().density;
        // 80 dp turned into pixels, reserved both above and below the grid.
        float scoreMargin = mDensity * 80;

        // cellSize is the cell pitch. It is the smaller of the width and height
        // shares, so the grid fits both ways. Each tile is drawn at 60% of it, which leaves gaps.
        float scaleX = (screenWidth - margin * 2) / boardSize;
        float scaleY = (screenHeight - scoreMargin * 2) / rows;
        // Example: on a 1080 × 1920 screen at density 3 with 5 columns and 8 rows, margin is 43.2
        // and scaleX is (1080 − 86.4) / 5 = 198.72. scaleY is (1920 − 480) / 8 = 180, so cellSize
        // is 180 and tiles are 108 px.
        cellSize = Math.min(scaleX, scaleY);

        tiles = new Tile[rows][boardSize];
        Random random = new Random();
        // Forty entries cover values up to 2^41 under colorFor's indexing.
        colorTable = new int[40];
        for (int i = 0; i < colorTable.length; i++) {
            colorTable[i] = random.nextInt(0xFFFFFF);
        }

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < boardSize; col++) {
                Tile tile = (Tile) new Tile.TileBuilder()
                        .setCol(col)
                        .setRow(row)
                        .setWidth(cellSize * 0.6f)
                        .setHeight(cellSize * 0.6f)
                        .setPosition(margin + cellSize * (0.5f + col),
                                scoreMargin + cellSize * (0.5f + row))
                        .build();
                // A cap of 32 keeps starting values at 16 or below.
                long value = TileMath.randomSpawnValue(32);
                tile.assign(value, colorFor(getContext(), value));

                tiles[row][col] = tile;
            }
        }
    }

    @Override
    protected void update() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        if (action == MotionEvent.ACTION_UP) {
            // Merge runs before the selection is cleared, since it reads the chain from selected.
            mergeSelected();
            lastSelected = null;
            for (Tile tile : selected) {
                tile.setSelected(false);
            }
            selected.clear();
            // The best score is written on every release, even when it has not changed.
            saveBestScore(getContext());

            if (!gameOver && hasNoMoves()) {
                gameOver = true;
                showGameOverDialog();
            }

        } else {
            // Every other action, including down, move and cancel, hit-tests the grid; only the
            // first tile under the finger is handled.
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < boardSize; c++) {
                    Tile currentTile = tiles[r][c];
                    if (SpriteHitTest.contains(currentTile, x, y)) {
                        if (lastSelected == null) {
                            currentTile.setSelected(true);
                            selected.add(currentTile);
                            lastSelected = currentTile;

                        } else if (currentTile != lastSelected) {
                            if (selected.contains(currentTile)) {
                                // Going back along the chain drops every tile after this one.
                                int idx = selected.indexOf(currentTile) + 1;
                                int count = selected.size();
                                // Removing at idx each pass shifts the next tile into that slot.
                                // Example: chain A B C D, finger back on B: idx is 2 and count is
                                // 4, so two passes remove C and then D.
                                for (int i = idx; i < count; i++) {
                                    Tile tile = selected.get(idx);
                                    tile.setSelected(false);
                                    selected.remove(tile);
                                }
                                lastSelected = currentTile;

                            } else if (Math.abs(currentTile.getCol() - lastSelected.getCol()) <= 1 &&
                                    Math.abs(currentTile.getRow() - lastSelected.getRow()) <= 1) {
                                // Only 8-neighbour adjacency is checked while dragging; equal
                                // values are enforced only when the chain is merged.
                                currentTile.setSelected(true);
                                selected.add(currentTile);
                                lastSelected = currentTile;
                            }
                        }

                        return true;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Halves value until it is 2 or less and counts the steps: 2 gives 0, 4 gives 1, 1024 gives 9.
     * Formatting the low 24 bits as #RRGGBB yields an opaque colour. ctx is not read.
     */
    public static int colorFor(Context ctx, long value) {
        int index = 0;
        while (value > 2) {
            value = value >> 1;
            index++;
        }
        String colorStr = String.format("#%06X", (0xFFFFFF & colorTable[index]));
        return Color.parseColor(colorStr);
    }

    private boolean isChainValid() {
        // A valid chain has two or more tiles, all of the first tile's value, each within one row
        // and column of the one before.
        if (selected.size() < 2)
            return false;

        long value = selected.get(0).getValue();

        for (Tile tile : selected) {
            if (value != tile.getValue()) return false;
        }

        for (int i = 0; i < selected.size() - 1; i++) {
            Tile tile = selected.get(i);
            Tile nextTile = selected.get(i + 1);
            if (Math.abs(tile.getCol() - nextTile.getCol()) > 1 ||
                    Math.abs(tile.getRow() - nextTile.getRow()) > 1) {
                return false;
            }
        }

        return true;
    }

    private boolean needsBoard() {
        // Also true when rows or boardSize no longer match the array's shape; tiles[0] is read
        // only once tiles has at least one row.
        return tiles == null || tiles.length != rows || tiles[0].length != boardSize;
    }

    private void mergeSelected() {
        if (isChainValid()) {
            int size = selected.size();
            Tile lastTile = selected.get(size - 1);
            // Example: three 4s give sum 12. The last tile becomes 8, score rises by 12, and each
            // other tile rerolls with a cap of 8, so at most 4.
            long sum = size * lastTile.getValue();
            long spawnMax = TileMath.floorPowerOfTwo(sum);
            score += sum;
            long mergedValue = TileMath.floorPowerOfTwo(sum);
            lastTile.setValue(mergedValue);
            lastTile.setColor(colorFor(getContext(), mergedValue));
            for (int i = 0; i < size - 1; i++) {
                Tile tile = selected.get(i);
                long value = TileMath.randomSpawnValue(spawnMax);
                tile.assign(value, colorFor(getContext(), value));
            }
        }
    }

    private void showGameOverDialog() {
        ThreadUtils threadUtils = ThreadUtils.getInstance();
        // Dialogs must be built and shown on the UI thread, so the work is handed to
        // runOnUiThread.
        threadUtils.runOnUiThread(() -> {
            Dialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(StringRes.gameOverTitle)
                    .setMessage(StringRes.gameOverMessage)
                    .setPositiveButton(StringRes.restart, (dialog1, which) -> {
                        dialog1.dismiss();
                        initGame();
                    })
                    .create();
            // Not cancellable, so restart is the only way out; it rebuilds the board through
            // initGame, which also clears gameOver.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        });
    }

    private void saveBestScore(Context context) {
        bestScore = Math.max(score, bestScore);
        PrefsStore.putLong(context, ScoreKeys.bestScoreKey(modeId), bestScore);
    }

}
