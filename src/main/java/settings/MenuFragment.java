package settings;

import android.os.Bundle;

import base.BaseFragment;

/**
 * 2248's start fragment. Compile skeleton: the game comes with the 2248 issue.
 */
public class MenuFragment extends BaseFragment {
    public static MenuFragment newInstance(Bundle args) {
        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
