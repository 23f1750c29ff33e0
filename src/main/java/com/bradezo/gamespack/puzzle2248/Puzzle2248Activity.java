/*
 * Hosts the game screen. onCreate locks portrait, hides the title and system bars, inflates the
 * layout and shows the menu fragment on first creation. As a Unity Ads initialization listener, it
 * loads an ad when setup completes and logs failures. Pressing back shows an ad before the normal
 * back handling runs.
 */
package com.bradezo.gamespack.puzzle2248;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bradezo.framework_library.activity.core.BaseActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import base.BaseFragment;
import common.LayoutIds;
import common.ViewIds;
import settings.MenuFragment;
import support.UnityAdsHelper;

public class Puzzle2248Activity extends BaseActivity implements IUnityAdsInitializationListener {

    @Override
    protected int getFragmentContainerId() {
        return ViewIds.fragmentContainer;
    }

    protected int getLayoutId() {
        return LayoutIds.activityPuzzle2248;
    }

    protected BaseFragment createContentFragment() {
        return MenuFragment.newInstance(null);
    }

    /**
     * Immersive flags hide the status and navigation bars. Layout flags keep the content from
     * resizing when the status bar appears.
     */
    public void hideSystemUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // requestWindowFeature has to run before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getLayoutId());
        // After recreation the fragment manager restores the fragment already shown, so a new one
        // is added only on first launch.
        if (savedInstanceState == null) {
            BaseFragment fragment = createContentFragment();
            if (fragment != null) {
                showFragment(fragment);
            }
        }
    }

    @Override
    public void onInitializationComplete() {
        UnityAdsHelper.loadAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            UnityAdsHelper.showAd(this);
        }

        // super still runs, so back keeps its usual effect after the ad is requested.
        return super.onKeyDown(keyCode, event);
    }
}
