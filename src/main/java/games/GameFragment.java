package games;

import android.os.Bundle;

import base.BaseFragment;

/**
 * The Sum game's fragment. Compile skeleton: the game comes with the Sum issue.
 */
public class GameFragment extends BaseFragment {
    public static GameFragment newInstance(Bundle args) {
        GameFragment fragment = new GameFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
