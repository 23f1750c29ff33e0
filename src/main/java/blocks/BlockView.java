package blocks;

import android.content.Context;
import android.view.View;

/**
 * The blocks view. Compile skeleton: it comes with the library issue.
 */
public class BlockView extends View {
    public BlockView(Context context, int mode) {
        super(context);
    }

    public void pause() {
    }

    public void release() {
    }
}
