// Stand-in for the Unity Ads SDK (com.unity3d.ads), which no package registry serves; no network, no ad service.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in: there is no ad service behind it, so initialization and loading always fail and
 * nothing is ever shown.
 */
public final class UnityAds {

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED
    }

    /**
     * No constants: this stand-in never reports a show.
     */
    public enum UnityAdsShowError {
    }

    /**
     * No constants: this stand-in never reports a show.
     */
    public enum UnityAdsShowCompletionState {
    }

    private UnityAds() {
    }

    /**
     * Reports at once, on the calling thread, that initialization failed.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        // Unity Ads initializes in the background and calls back later; this stub fails at once.
        if (listener != null) {
            listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR,
                    "No ad service is present (Unity Ads stand-in)");
        }
    }

    /**
     * Reports at once, on the calling thread, that the ad failed to load; never reports a load.
     */
    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (listener != null) {
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED,
                    "No ad service is present (Unity Ads stand-in)");
        }
    }

    /**
     * Does nothing: no show listener method is ever called.
     */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions showOptions, IUnityAdsShowListener listener) {
    }
}
