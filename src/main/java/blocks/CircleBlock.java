/*
 * Draws a round block on top of the base Shape drawing. It fills a centered circle whose radius is
 * half the size, in a fixed yellow or in red when highlighted. It can then write the value in
 * white text near the bottom edge.
 */
package blocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import shapes.Shape;

abstract class CircleBlock extends Shape {
    private boolean showNumber = true;

    protected CircleBlock(Factory factory) {
        super(factory);
    }

    private void drawNumber(Canvas canvas, Paint paint) {
        if (showNumber) {
            paint.setTextSize(getSize() * 0.8f);
            paint.setColor(Color.WHITE);
            // The baseline sits 30% of the padding above the bottom edge, and the text size is 80%
            // of the size.
            canvas.drawText(String.valueOf(getValue()), getCenterX(), getBottomY() - getPadding() * 0.3f, paint);
        }
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // This color replaces whatever super.draw left on the paint, so the base drawing never
        // tints the circle.
        paint.setColor(0xFFF2DA11);
        if (highlighted) {
            paint.setColor(Color.RED);
        }
        canvas.drawCircle(getCenterX(), getCenterY(), getSize() * 0.5f, paint);
        drawNumber(canvas, paint);
    }

    public static abstract class Factory extends Shape.Factory {
    }
}
