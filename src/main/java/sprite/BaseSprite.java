package sprite;

import sprites.Sprite;

/**
 * A sprite whose position and size the view sets after it is made.
 */
public class BaseSprite extends Sprite {

    public BaseSprite() {
    }

    /**
     * These overrides widen setPosition and setSize from protected to public so that the view can
     * place the sprite.
     */
    @Override
    public void setPosition(float centerX, float centerY) {
        super.setPosition(centerX, centerY);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
    }
}
