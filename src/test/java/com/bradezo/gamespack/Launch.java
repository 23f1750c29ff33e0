/*
 * Renders Start's whole window into a bitmap of the decor view's laid-out size, saves it as a PNG,
 * and then walks the view tree depth-first to print the labels of the buttons that are visible.
 * `visible()` attaches the window so the decor view has a nonzero size, and `createBitmap` rejects
 * a zero width or height. Native graphics mode makes `draw` produce real pixels.
 */
package com.bradezo.gamespack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: Start through its lifecycle, its screen written to target/start.png, and the
 * menu's visible buttons printed. Run by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Start start = Robolectric.buildActivity(Start.class).setup().visible().get();
        View root = start.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and `FileOutputStream` throws if `target`
        // does not exist; try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start's screen: target/start.png");
        print((ViewGroup) root);
    }

    /**
     * Visits children in order and recurses into groups. An invisible view hides its whole
     * subtree, and a button with empty text is neither printed nor descended into.
     */
    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child instanceof Button && ((Button) child).getText().length() > 0) {
                System.out.println("button: " + ((Button) child).getText());
            } else if (child instanceof ViewGroup) {
                print((ViewGroup) child);
            }
        }
    }
}
