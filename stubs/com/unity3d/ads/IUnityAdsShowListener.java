// Stand-in for the Unity Ads SDK (com.unity3d.ads), which no package registry serves; no network, no ad service.
package com.unity3d.ads;

/**
 * The stand-in UnityAds.show never calls any of these.
 */
public interface IUnityAdsShowListener {
    void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message);

    void onUnityAdsShowStart(String placementId);

    void onUnityAdsShowClick(String placementId);

    void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);
}
