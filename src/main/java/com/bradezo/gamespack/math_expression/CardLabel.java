/*
 * Sprite that draws its base image, then lays a rounded, partly transparent panel over it. Up to
 * three text lines go on the panel, and an optional footer line is drawn below it. The panel is
 * recomputed from the sprite's current geometry on each draw. Every line is drawn at the sprite's
 * horizontal centre x, and null or empty texts are skipped.
 */
package com.bradezo.gamespack.math_expression;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import sprite.BaseSprite;

class CardLabel extends BaseSprite
{
    private String topText;
    private String middleText;
    private String bottomText;
    private String footerText;

    private final RectF bounds = new RectF();

    /**
     * The panel is half the sprite's width, centred, and 0.3 of its height tall, starting 0.15 of
     * the height below the top. A 200 by 400 sprite at top 0 with centre x 100 gives left 50, top
     * 60, right 150, bottom 180.
     */
    private void updateBounds() {
        bounds.left = getCenterX() - getWidth() * 0.25f;
        bounds.top = getTop() + getHeight() * 0.3f - getHeight() * 0.15f;
        bounds.right = bounds.left + getWidth() * 0.5f;
        bounds.bottom = bounds.top + getHeight() * 0.3f;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);

        updateBounds();

        // The colour is #AARRGGBB, so its leading byte sets the panel's transparency.
        paint.setColor(Color.parseColor("#bbeeeeee"));
        canvas.drawRoundRect(bounds, bounds.width()*0.1f, bounds.height()*0.1f, paint);

        // Font sizes are fractions of the panel's height, so the text scales with the sprite.
        float topFontHeight = bounds.height() * 0.16f;
        float topMidFontHeight = bounds.height() * 0.12f;
        float midBottomFontHeight = bounds.height() * 0.10f;
        float bottomFontHeight = bounds.height() * 0.15f;

        paint.setColor(Color.BLACK);

        paint.setTextSize(topFontHeight);
        float x = getCenterX();
        float y = bounds.top + bounds.height()*0.28f;
        if (!TextUtils.isEmpty(topText)) {
            canvas.drawText(topText, x, y, paint);
        }

        paint.setTextSize(topMidFontHeight);
        y = bounds.top + bounds.height()*0.6f;
        if (!TextUtils.isEmpty(middleText)) {
            canvas.drawText(middleText, x, y, paint);
        }

        paint.setTextSize(midBottomFontHeight);
        y = bounds.top + bounds.height()*0.80f;
        if (!TextUtils.isEmpty(bottomText)) {
            canvas.drawText(bottomText, x, y, paint);
        }

        paint.setTextSize(bottomFontHeight);
        // The footer is placed from the sprite's own centre rather than the panel, so it lands
        // below the panel. The shared paint keeps this last size and the black colour after the
        // call.
        y = getCenterY() + getHeight() * 0.24f;
        if (!TextUtils.isEmpty(footerText)) {
            canvas.drawText(footerText, x, y, paint);
        }
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setMiddleText(String middleText) {
        this.middleText = middleText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setTopText(String topText) {
        this.topText = topText;
    }
}
