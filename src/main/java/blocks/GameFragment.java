/*
 * Hosts a BlockView game surface inside a fragment. The mode comes from the arguments under
 * "GAME_MODE" and defaults to 5. The view is built and added to the container in initView, paused
 * in onPause and released in onDestroyView.
 */
package blocks;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import base.BaseFragment;
import common.LayoutIds;
import common.ViewIds;

public class GameFragment extends BaseFragment {
    private BlockView gameView;

    public static Bundle createArguments(int gameMode) {
        Bundle arguments = new Bundle();
        arguments.putInt("GAME_MODE", gameMode);
        return arguments;
    }

    public static GameFragment newInstance(Bundle arguments) {
        GameFragment fragment = new GameFragment();
        // With null arguments the fragment gets none, and initView falls back to mode 5.
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // gameView is assigned only in initView, so these guards skip the calls if initView never
        // ran.
        if (gameView != null) {
            gameView.release();
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.GAME_FRAGMENT;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        LinearLayout container = root.findViewById(ViewIds.CONTAINER);
        // This default is used both when there is no bundle and when the bundle lacks the key.
        int gameMode = 5;
        Bundle bn = getArguments();
        if (bn != null) {
            gameMode = bn.getInt("GAME_MODE", gameMode);
        }
        gameView = new BlockView(getContext(), gameMode);
        container.addView(gameView);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameView != null) {
            gameView.pause();
        }
    }
}
