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
    RectF lv_rf = super.getBounds();
    float lv_offset = getPadding() * 0.02f;
    // Only top and bottom are inset, by 2% of padding, so the full width is kept.
    lv_rf.set(lv_rf.left, lv_rf.top + lv_offset, lv_rf.right, lv_rf.bottom - lv_offset);
    return lv_rf;
  }

  @Override
  public void draw(Canvas canvas, Paint paint) {
    paint.setColor(Color.LTGRAY);
    // A radius of half the size turns the short ends fully round.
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
