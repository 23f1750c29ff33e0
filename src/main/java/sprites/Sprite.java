/*
 * Holds a sprite's centre, width and height, which the builder sets at creation and subclasses may
 * change through the protected setters, and derives edges, bounds and the smaller side from them.
 * draw calls onDraw, which subclasses override, and then counts the frame in age.
 */
package sprites;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Something drawn on a game board: a centre, a width and a height, and an age counted in frames.
 */
public class Sprite {

    private float centerX;
    private float centerY;
    private float width;
    private float height;
    /**
     * Starts at 0 in both constructors; only draw and setAge change it.
     */
    private long age;

    protected Sprite() {
    }

    protected Sprite(Builder builder) {
        this.centerX = builder.centerX;
        this.centerY = builder.centerY;
        this.width = builder.width;
        this.height = builder.height;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getTop() {
        return centerY - height / 2;
    }

    public float getBottomY() {
        return centerY + height / 2;
    }

    /**
     * Smaller side: width 20, height 10 gives 10.
     */
    public float getSize() {
        return Math.min(width, height);
    }

    /**
     * A new rectangle on every call, so that callers may change it.
     */
    public RectF getBounds() {
        // Centre (50, 40), width 20, height 10 gives left 40, top 35, right 60, bottom 45.
        return new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    protected void setPosition(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    protected void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    /**
     * Draws one frame and counts it.
     */
    public void draw(Canvas canvas, Paint paint) {
        // onDraw runs before the count, so the first frame draws with age 0.
        onDraw(canvas, paint);
        age++;
    }

    public void onDraw(Canvas canvas, Paint paint) {
    }

    /**
     * Unset fields stay 0, so a sprite built without setWidth and setHeight has empty bounds.
     */
    public static class Builder {
        private float centerX;
        private float centerY;
        private float width;
        private float height;

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setPosition(float centerX, float centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
            return this;
        }

        public Sprite build() {
            return new Sprite(this);
        }
    }
}
