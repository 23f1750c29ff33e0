/*
 * Hosts the block game's fragment in a bare activity and plays its board by sending touch events
 * to the view. The test reads the view's `blocks` array directly. It taps the first block as many
 * times as its starting value, checking that each tap lowers the value by one and that the last
 * tap empties the cell while its neighbour stays.
 */
package blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import common.ViewIds;
import shapes.Shape;

@RunWith(RobolectricTestRunner.class)
public class BlockViewTest {

    @Test
    public void aHostedFragmentShowsBlocksAndATapTakesALife() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GameFragment.newInstance(GameFragment.createArguments(4))).commitNow();
        // Runs the work the fragment posted to the main looper, so the container's first child
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout container = activity.findViewById(ViewIds.CONTAINER);
        BlockView view = (BlockView) container.getChildAt(0);
        // The first dimension of `blocks` matches the 4 passed to `createArguments`.
        assertEquals(4, view.blocks.length);
        view.renderFrame(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        // The Shape is kept, so its value can still be read while the array cell is what shows
        // removal.
        Shape block = view.blocks[0][0];
        long lives = block.getValue();
        // A starting value of 3 gives taps at life 3, 2 and 1. The values 2 and 1 are checked
        // after the first two taps, and the third tap clears the cell.
        for (long life = lives; life > 0; life--) {
            assertNotNull(view.blocks[0][0]);
            // Only an ACTION_UP is sent, aimed at the block's centre.
            view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                    block.getCenterX(), block.getCenterY(), 0));
            if (life > 1) assertEquals(life - 1, block.getValue());
        }
        assertNull(view.blocks[0][0]);
        assertNotNull(view.blocks[0][1]);
    }
}
