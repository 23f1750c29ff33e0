/*
 * Hosts the sum game in a full-screen portrait activity whose content comes from a layout id and
 * whose first screen is a GameFragment placed in the fragment container. It also listens for Unity
 * Ads initialization, loading an ad once that completes and logging failures. It shows an ad
 * through UnityAdsHelper whenever the back key is pressed.
 */
package com.bradezo.gamespack.sum_game;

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

import support.UnityAdsHelper;
import common.LayoutIds;
import common.ViewIds;
import base.BaseFragment;
import games.GameFragment;

public class SumActivity extends BaseActivity implements IUnityAdsInitializationListener {

    @Override
    protected int getFragmentContainerId(){
        return ViewIds.fragmentContainer;
    }

    protected int getLayoutResId() {
        return LayoutIds.activitySum;
    }

    protected BaseFragment createStartFragment() {
        return GameFragment.newInstance(null);
    }

    public void hideSystemUi(){
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Immersive mode keeps the bars hidden until the user swipes from an edge; the layout
        // flags let content extend under where the bars would be.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate( savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        hideSystemUi();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView( getLayoutResId());

        // On recreation the fragment manager restores the earlier fragment, so a new one is shown
        // only on a first start.
        if( savedInstanceState == null ){
            BaseFragment fragment = createStartFragment();
            if( fragment != null ){
                showFragment( fragment );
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
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //Back key pressed

            UnityAdsHelper.showAd( this);
        }
        // Default handling still runs after the ad call, so back keeps its usual effect.
        return super.onKeyDown(keyCode, event);
    }
}
