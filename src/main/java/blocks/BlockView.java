/*
 * Draws a square grid of number blocks and lets taps wear them down. onSurfaceReady builds columns
 * x columns blocks once the view width is known, each with a random value from 1 to lives, which
 * is one less than the number of block colours. onRender paints each remaining block in the colour
 * for its value. onTouchEvent takes one from the first block under a lifted finger and drops it at
 * zero. blocks stays null until the surface is ready, so rendering and touches do nothing before
 * then.
 */
package blocks;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;

import java.util.Random;

import common.DialogStrings;
import shapes.Shape;
import shapes.ShapeUtils;

/**
 * A square of number blocks, mode columns wide; each block's value is its life and picks its
 * colour. A tap takes one life from a block, and a block with none left is gone.
 */
public class BlockView extends BaseSurfaceViewFPS {
    private final int columns;
    /** Rows of blocks; null where a block is gone. */
    Shape[][] blocks;

    public BlockView(Context context, int mode) {
        super(context);
        columns = mode;
    }

    @Override
    protected void onSurfaceReady() {
        Random random = new Random();
        int lives = getResources().getStringArray(DialogStrings.BLOCK_COLORS).length - 1;
        // The width is split evenly and each block fills 90% of its cell, centred in it; for
        // example, width 800 with 4 columns gives 200-pixel cells and 180-pixel blocks centred at
        // 100, 300, 500 and 700.
        float size = (float) viewWidth / columns;
        blocks = new Shape[columns][columns];
        for (int row = 0; row < columns; row++) {
            for (int col = 0; col < columns; col++) {
                blocks[row][col] = (Shape) new NumberBlock.Factory()
                        .setValue(1 + random.nextInt(lives))
                        .setPadding(size * 0.1f)
                        .setWidth(size * 0.9f)
                        .setHeight(size * 0.9f)
                        .setPosition((col + 0.5f) * size, (row + 0.5f) * size)
                        .build();
            }
        }
    }

    @Override
    public void onRender() {
        canvas.drawColor(Color.WHITE);
        if (blocks == null) return;
        for (Shape[] row : blocks) {
            for (Shape block : row) {
                if (block == null) continue;
                paint.setColor(BlockColors.getBlockColor(getContext(), (int) block.getValue()));
                block.draw(canvas, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps the later events of the gesture coming here,
        // including the ACTION_UP that acts.
        if (event.getAction() != MotionEvent.ACTION_UP || blocks == null) return true;
        for (Shape[] row : blocks) {
            for (int col = 0; col < row.length; col++) {
                if (row[col] != null && ShapeUtils.contains(row[col], event.getX(), event.getY())) {
                    row[col].setValue(row[col].getValue() - 1);
                    if (row[col].getValue() == 0) row[col] = null;
                    // Returning at the first hit means one tap costs exactly one life.
                    return true;
                }
            }
        }
        return true;
    }
}
