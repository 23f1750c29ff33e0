/*
 * Draws a rounded rectangle inset by 2% of the padding on every side, with a corner radius of 8%
 * of the size. It then draws the value in black, sized at 40% of the size.
 */
package blocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import shapes.Shape;

class NumberBlock extends Shape {

  protected NumberBlock(Factory factory) {
    super(factory);
  }

  @Override
  public RectF getBounds() {
    RectF bounds = super.getBounds();
    float inset = getPadding() * 0.02f;
    bounds.set(
        bounds.left + inset,
        bounds.top + inset,
        bounds.right - inset,
        bounds.bottom - inset);
    return bounds;
  }

  @Override
  public void draw(Canvas canvas, Paint paint) {
    // No color is set before drawRoundRect, so the rectangle is filled with whatever paint color
    // super.draw leaves.
    super.draw(canvas, paint);
    float radius = getSize() * 0.08f;
    canvas.drawRoundRect(getBounds(), radius, radius, paint);
    paint.setTextSize(getSize() * 0.4f);
    paint.setColor(Color.BLACK);
    // The baseline sits 14% of the padding below the center.
    canvas.drawText(String.valueOf(getValue()), getCenterX(), getCenterY() + getPadding() * 0.14f, paint);
  }

  public static class Factory extends Shape.Factory {
    @Override
    public Shape create() {
      return new NumberBlock(this);
    }
  }
}
