/*
 * Sprite that draws its base image, then one black, non-bold line of text centred on it, sized to
 * half its height. Null or empty text leaves only the base sprite.
 */
package com.bradezo.gamespack.math_expression;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import sprite.BaseSprite;

class PlainLabel extends BaseSprite
{
    private String text;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);

        float size = getHeight() * 0.5f;
        float x = getCenterX();
        // For a height of 100 the text is 50 px and its baseline sits 24 px below the centre.
        float y = getCenterY() + getHeight() * 0.24f;

        paint.setTextSize(size);

        if (!TextUtils.isEmpty(text)) {
            paint.setFakeBoldText(false);
            paint.setColor(Color.BLACK);
            canvas.drawText(text, x, y, paint);
        }
    }

    public void setText(String text) {
        this.text = text;
    }
}
