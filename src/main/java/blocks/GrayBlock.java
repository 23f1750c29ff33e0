/*
 * Draws a light-gray rounded bar whose corner radius is half the size. Its bounds are the base
 * bounds trimmed at the top and bottom by 2% of the padding.
 */
package blocks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import shapes.Shape;

class GrayBlock extends Shape {

  protected GrayBlock(Factory factory) {
    super(factory);
  }

  @Override
  public RectF getBounds() {
    RectF bounds = super.getBounds();
    float inset = getPadding() * 0.02f;
    // Only top and bottom move, so the bar keeps the full base width.
    bounds.set(bounds.left, bounds.top + inset, bounds.right, bounds.bottom - inset);
    return bounds;
  }

  @Override
  public void draw(Canvas canvas, Paint paint) {
    // The color is set here because this draw does not call super.draw.
    paint.setColor(Color.LTGRAY);
    float radius = getSize() * 0.5f;
    canvas.drawRoundRect(getBounds(), radius, radius, paint);
  }

  public static class Factory extends Shape.Factory {
    @Override
    public Shape create() {
      return new GrayBlock(this);
    }
  }
}
