/*
 * Holds one grid cell: a signed value, a fixed column and row set through CellBuilder, and colours
 * that the owner supplies before each draw. onDraw sizes the body with computeRadius, paints a
 * rounded square in color, then draws the value on top in textColor. The square grows in while the
 * shape's lifetime is below 10, so resetting the lifetime restarts that animation.
 */
package com.bradezo.gamespack.sum_game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import shapes.Shape;

public class Cell extends Shape {

    // cell value
    private long value;
    // column number on screen
    private final int column;
    // row number on screen
    private final int row;

    private int color;
    private int textColor;

    /**
     * Reused by drawRoundBox on every frame instead of allocating a new RectF per draw.
     */
    private final RectF bounds = new RectF();

    private boolean selected = false;

    /**
     * Adds grid coordinates to the base Shape builder; an unset column or row stays 0.
     */
    public static class CellBuilder extends Shape.Builder {
        private int column;
        private int row;

        public CellBuilder withColumn( int column ){
            this.column = column;
            return this;
        }

        public CellBuilder withRow( int row ){
            this.row = row;
            return this;
        }

        @Override
        public Cell build(){
            return new Cell( this );
        }
    }

    Cell(CellBuilder cellBuilder) {
        super(cellBuilder);

        this.column = cellBuilder.column;
        this.row = cellBuilder.row;
    }

    private void drawValue( Canvas canvas, Paint paint ){
        paint.setColor( textColor );

        String text = String.valueOf( value );

        float textSize;
        // Size steps down with the character count, minus sign included: "7" or "-5" use half the
        // cell size, "123" or "-12" use 0.4, and four or more characters use 0.35.
        if ( text.length() <= 2) {
            textSize = getSize() * 0.5f;
        }
        else if ( text.length() != 3) {
            textSize = getSize() * 0.35f;
        }
        else {
            textSize = getSize() * 0.4f;
        }

        paint.setTextSize( textSize);
        // Adding 0.35 of the text size moves the baseline down, so the glyphs sit roughly centred
        // vertically on the cell's centre.
        canvas.drawText(text, getCenterX(), getCenterY() + textSize * 0.35f, paint );
    }

    private void drawRoundBox( Canvas canvas, Paint paint, float radius ) {
        float centerX = getCenterX();
        float centerY = getCenterY();
        float corner = getSize() * 0.18f;
        // The box is a square of side 2 × radius around the centre; its corner rounding follows
        // getSize(), not the animated radius.
        bounds.set( centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawRoundRect(bounds, corner, corner, paint);
    }

    private void drawBody( Canvas canvas, Paint paint, float radius ){
        paint.setColor( color );
        // Forces full opacity whatever alpha color carries.
        paint.setAlpha( 255 );
        drawRoundBox(canvas, paint, radius);
    }

    private float computeRadius() {
        // This local bounds is the shape's own getBounds(), not the reused field; the radius
        // starts at half its smaller side.
        RectF bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) * 0.5f;
        long lifetime = getLifetime();
        // Grow-in: at lifetime 4 a radius of 50 becomes 50 × 4 / 10 = 20; from lifetime 10 on, the
        // full radius is used.
        if (lifetime < 10) {
            radius = radius * lifetime / 10f;
        }
        return radius;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public long getValue() {
        return value;
    }

    public boolean isSelected(){
        return selected;
    }

    public void setColor( int color ){
        this.color = color;
    }

    public void setValue( long value ) {
        this.value = value;
    }

    /**
     * Only stores the flag; GameView reads it to pick the selected colours.
     */
    public void setSelected( boolean selected ){
        this.selected = selected;
    }

    public void setTextColor( int textColor ) {
        this.textColor = textColor;
    }

    /**
     * The body is drawn before the value so the number is painted over the box.
     */
    @Override
    public void onDraw( Canvas canvas, Paint paint ) {
        float radius = computeRadius();
        drawBody(canvas, paint, radius);
        drawValue( canvas, paint );
    }

}
