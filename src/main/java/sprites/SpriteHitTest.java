package sprites;

/**
 * Tells whether a point falls on a sprite.
 */
public final class SpriteHitTest {

    private SpriteHitTest() {
    }

    public static boolean contains(Sprite sprite, float x, float y) {
        // RectF.contains takes the left and top edges but not the right and bottom ones. An empty
        // rectangle contains nothing.
        return sprite.getBounds().contains(x, y);
    }
}
