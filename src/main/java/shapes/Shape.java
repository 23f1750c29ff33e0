package shapes;

import sprites.Sprite;

/**
 * A sprite with a value and padding; its age is called its lifetime. Made by a Builder or by a
 * Factory.
 */
public class Shape extends Sprite {

    private long value;
    private float padding;
    protected boolean highlighted;

    /**
     * Protected, so shapes come only from a Builder, a Factory or a subclass.
     */
    protected Shape(Builder builder) {
        super(builder);
        this.value = builder.value;
        this.padding = builder.padding;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public float getPadding() {
        return padding;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * The lifetime is the sprite's age, which draw raises by one per frame drawn. Setting it to 0
     * starts the count again.
     */
    public long getLifetime() {
        return getAge();
    }

    public void setLifetime(long lifetime) {
        setAge(lifetime);
    }

    public static class Builder extends Sprite.Builder {
        private long value;
        private float padding;

        public Builder setValue(long value) {
            this.value = value;
            return this;
        }

        public Builder setPadding(float padding) {
            this.padding = padding;
            return this;
        }

        @Override
        public Shape build() {
            return new Shape(this);
        }
    }

    /**
     * A Builder whose build makes the factory's own kind of shape.
     */
    public static abstract class Factory extends Builder {

        public abstract Shape create();

        /**
         * build hands over to create. A Factory's width, position, value and padding therefore
         * reach the shape only if create passes them on.
         */
        @Override
        public Shape build() {
            return create();
        }
    }
}
