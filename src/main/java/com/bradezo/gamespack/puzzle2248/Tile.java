/*
 * Draws one board cell as a rounded square with a centred, shortened value label. The tile grows
 * in over its first frames and shows a translucent halo while selected. GameView builds each tile
 * through TileBuilder with a fixed row and column. After that it changes only value, colour,
 * selection and age.
 */
package com.bradezo.gamespack.puzzle2248;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import sprites.Sprite;

public class Tile extends Sprite {

    private long value;
    private int color;
    private final int col;
    private final int row;
    /**
     * Reused on every draw instead of allocating a new rectangle.
     */
    private final RectF rect = new RectF();
    private boolean selected = false;

    protected Tile(TileBuilder builder) {
        super(builder);
        this.col = builder.col;
        this.row = builder.row;
    }

    private void drawLabel(Canvas canvas, Paint paint) {
        String str;
        // Labels divide by powers of 1024 and truncate: 2048 shows 2K, 1048576 shows 1M. The last
        // two bounds use long arithmetic, since 1024^4 overflows int.
        if (value < 1024) {
            str = String.valueOf(value);
        } else if (value < 1024 * 1024) {
            str = value / 1024 + "K";
        } else if (value < 1024 * 1024 * 1024) {
            str = value / (1024 * 1024) + "M";
        } else if (value < 1024 * 1024 * 1024 * 1024L) {
            str = value / (1024 * 1024 * 1024) + "G";
        } else {
            str = value / (1024 * 1024 * 1024 * 1024L) + "T";
        }

        float text_size;

        // Longer labels get smaller text so they fit the tile: one character at 60% of getSize(),
        // four or more at 35%.
        if (str.length() == 1) {
            text_size = getSize() * 0.6f;
        } else if (str.length() == 2) {
            text_size = getSize() * 0.5f;
        } else if (str.length() == 3) {
            text_size = getSize() * 0.4f;
        } else {
            text_size = getSize() * 0.35f;
        }

        paint.setColor(Color.WHITE);
        paint.setTextSize(text_size);
        // Lowering the baseline by 35% of the text size puts the digits near the vertical centre.
        canvas.drawText(str, getCenterX(), getCenterY() + text_size * 0.35f, paint);
    }

    private void drawRounded(Canvas canvas, Paint paint, float r) {
        float cx = getCenterX();
        float cy = getCenterY();
        // Corner radius follows the tile size, not r, so rounding stays the same while the tile
        // grows.
        float corner = getSize() * 0.38f;
        rect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawRoundRect(rect, corner, corner, paint);
    }

    private void drawHalo(Canvas canvas, Paint paint, float r) {
        paint.setColor(color);
        paint.setAlpha(100);
        drawRounded(canvas, paint, r);
    }

    private void drawBody(Canvas canvas, Paint paint, float r) {
        paint.setColor(color);
        paint.setAlpha(255);
        drawRounded(canvas, paint, r);
    }

    // Grows the tile during its first ten frames.
    private float getRadius() {
        RectF rect = getBounds();
        float nominal = Math.min(rect.width(), rect.height()) * 0.5f;
        long age = getAge();
        // Example: age 5 gives half the nominal radius.
        if (age < 10) return nominal * age / 10f;
        return nominal;
    }

    public int getColor() {
        return color;
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }

    public long getValue() {
        return value;
    }

    public void assign(long value, int color) {
        // Resetting age makes a rerolled tile replay its grow-in.
        setAge(0);
        setValue(value);
        setColor(color);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        float r = getRadius();
        if (selected) {
            // The halo is drawn first at 1.25 times the radius, so the body covers its middle and
            // only a ring shows.
            drawHalo(canvas, paint, r * 1.25f);
        }
        drawBody(canvas, paint, r);
        drawLabel(canvas, paint);
    }

    /**
     * Carries col and row alongside the Sprite.Builder settings; the Tile constructor copies them
     * into its final fields.
     */
    public static class TileBuilder extends Sprite.Builder {
        private int col;
        private int row;

        @Override
        public Tile build() {
            return new Tile(this);
        }

        public TileBuilder setCol(int col) {
            this.col = col;
            return this;
        }

        public TileBuilder setRow(int row) {
            this.row = row;
            return this;
        }
    }
}
