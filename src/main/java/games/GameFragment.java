package games;

import android.os.Bundle;

import base.BaseFragment;
import common.LayoutIds;

/**
 * The Sum game's fragment. Its layout is the Sum GameView, whose XML constructors take the grid
 * from GameConfig.gridSize.
 */
public class GameFragment extends BaseFragment {
    public static GameFragment newInstance(Bundle args) {
        GameFragment fragment = new GameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Inflating this layout reads GameConfig.gridSize, so set the grid before the view is
        // created.
        return LayoutIds.fragmentSum;
    }
}
