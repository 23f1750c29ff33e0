package shapes;

import sprites.SpriteHitTest;

/**
 * Tells whether a point falls on a shape.
 */
public final class ShapeUtils {

    private ShapeUtils() {
    }

    public static boolean contains(Shape shape, float x, float y) {
        // The hit test uses the sprite's bounding rectangle, with padding not taken off.
        return SpriteHitTest.contains(shape, x, y);
    }
}
