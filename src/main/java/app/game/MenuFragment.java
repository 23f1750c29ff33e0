/*
 * Menu screen offering three board sizes. Each button opens a new HexagonFragment whose mode
 * argument is 5, 6 or 7, and that fragment uses the mode as the board level.
 */
package app.game;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.BaseFragment;

import common.LayoutIds;
import common.ViewIds;

public class MenuFragment extends BaseFragment implements View.OnClickListener
{

    public static MenuFragment newInstance(Bundle args)
    {
        MenuFragment fragment = new MenuFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId()
    {
        return LayoutIds.menu;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState)
    {
        Button fiveButton = view.findViewById(ViewIds.sizeFiveButton);
        Button sixButton = view.findViewById(ViewIds.sizeSixButton);
        Button sevenButton = view.findViewById(ViewIds.sizeSevenButton);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // Dispatches on view id; clicks from any other view are ignored.
        if (id == ViewIds.sizeFiveButton)
            showFragment(HexagonFragment.newInstance(HexagonFragment.newArguments(5)));
        else if (id == ViewIds.sizeSixButton)
            showFragment(HexagonFragment.newInstance(HexagonFragment.newArguments(6)));
        else if (id == ViewIds.sizeSevenButton)
            showFragment(HexagonFragment.newInstance(HexagonFragment.newArguments(7)));
    }
}
