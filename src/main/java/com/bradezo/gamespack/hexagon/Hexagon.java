/*
 * Hosts the hexagon game's fragments. onCreate fixes the screen to portrait and full screen, sets
 * the layout, and shows the menu in the container named by getFragmentContainerId.
 */
package com.bradezo.gamespack.hexagon;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bradezo.framework_library.activity.core.BaseActivity;

import app.game.MenuFragment;
import common.LayoutIds;
import common.ViewIds;
import support.UnityAdsHelper;

/**
 * Hosts the hexagon game: the size menu first, then the board of the chosen size.
 */
public class Hexagon extends BaseActivity {

    @Override
    protected int getFragmentContainerId() {
        return ViewIds.fragmentContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activityHexagon);
        if (savedInstanceState == null) {
            showFragment(MenuFragment.newInstance(null));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The ad is shown, and the key still goes to super, so the usual Back handling runs.
            UnityAdsHelper.showAd(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
