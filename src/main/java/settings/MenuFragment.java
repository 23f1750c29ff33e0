package settings;

import android.os.Bundle;

import base.BaseFragment;
import common.LayoutIds;

/**
 * 2248's start fragment. Its layout is the 2248 GameView, whose XML constructors take the mode and
 * board from GameDefaults.values.
 */
public class MenuFragment extends BaseFragment {
    public static MenuFragment newInstance(Bundle args) {
        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        // Inflating this layout reads GameDefaults.values, so set them before the view is created.
        return LayoutIds.fragmentPuzzle2248;
    }
}
