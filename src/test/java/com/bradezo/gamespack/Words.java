package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.IntConsumer;

import support.ScreenMetrics;

/** A button's word as the user sees it (native graphics): whole on one line, readable on its shape. */
public final class Words {

    /** Contrast ratio of two colours as WCAG counts it: 1 for one colour, 21 for black on white. */
    public static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        // The 0.05 keeps the ratio finite for black: black on white is 1.05 / 0.05 = 21.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int c) {
        // sRGB weights: green counts most, blue least.
        return 0.2126 * linear(Color.red(c)) + 0.7152 * linear(Color.green(c)) + 0.0722 * linear(Color.blue(c));
    }

    private static double linear(int v) {
        double s = v / 255.0;
        // sRGB values back to linear light, with WCAG's 0.03928 threshold.
        return s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4);
    }

    /**
     * Each button shows a word whole on one line within its padding, and its background is solid
     * under both ends and the middle of the word, in a colour the text stands out on (4.5:1).
     */
    public static void readable(Activity screen, int... ids) {
        for (int id : ids) {
            TextView b = screen.findViewById(id);
            String word = b.getText().toString();
            assertTrue(word.length() > 0);
            assertEquals(word, 1, b.getLayout().getLineCount());
            int w = b.getWidth(), h = b.getHeight();
            float width = b.getLayout().getLineWidth(0);
            // The padding can include compound drawables, which the word must also clear.
            assertTrue(word + " " + width + " in " + w, width <= w - b.getTotalPaddingLeft() - b.getTotalPaddingRight());

            Bitmap back = shape(b);
            // 1 px inside each end of the centred word and its middle: w 200 and width 100 give x
            // 51, 100 and 149.
            for (float x : new float[] {(w - width) / 2 + 1, w / 2f, (w + width) / 2 - 1}) {
                int under = back.getPixel((int) x, h / 2);
                // A background that is at all see-through fails, since what shows through is not
                // drawn here.
                assertEquals(word, 0xff, Color.alpha(under));
                assertTrue(word, contrast(b.getCurrentTextColor(), under) >= 4.5);
            }
        }
    }

    /** The view's background as drawn at its size. */
    public static Bitmap shape(View b) {
        Bitmap back = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable shape = b.getBackground();
        shape.setBounds(0, 0, b.getWidth(), b.getHeight());
        shape.draw(new Canvas(back));
        return back;
    }

    /** Runs a check on a 320 px (mdpi) and on a 1080 px (xxhdpi) wide screen, given the width. */
    public static void onNarrowAndWideScreens(IntConsumer check) {
        try {
            for (int px : new int[] {320, 1080}) {
                // 320 dp at mdpi is 320 px; 360 dp at xxhdpi (3x) is 1080 px.
                RuntimeEnvironment.setQualifiers(px == 320 ? "w320dp-h470dp-mdpi" : "w360dp-h640dp-xxhdpi");
                // Start keeps the first screen's metrics for the process.
                ReflectionHelpers.setStaticField(ScreenMetrics.class, "metrics", null);
                check.accept(px);
            }
        } finally {
            // Cleared again so later tests measure their own screen.
            ReflectionHelpers.setStaticField(ScreenMetrics.class, "metrics", null);
        }
    }
}
