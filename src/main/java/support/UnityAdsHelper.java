/*
 * Wraps Unity Ads with shared static state: initialize stores the game and placement ids, builds
 * the load and show listeners and starts the SDK, and loadAd requests an ad for the stored
 * placement. The load listener sets adLoaded, which showAd reads to decide between showing and
 * only loading. showAd also rate-limits with a call counter and a time stamp, so initialize must
 * run before either other method.
 */
package support;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

public abstract class UnityAdsHelper {
	public static String gameId;
	public static String secondaryId;
	public static String placementId;
	public static Boolean testMode;

	public static IUnityAdsLoadListener loadListener;
	public static IUnityAdsShowListener showListener;
	/**
	 * Set by the load callback and cleared after each show; it is package-visible.
	 */
	static boolean adLoaded = false;

	public static int remainingShows = 3;
	public static long savedTimeMs;
	public static long lastShowTimeMs = 0;
	public static long showIntervalMs = 120 * 1000; // 2 min in ms

	public static void initialize(Activity activity, String placementId, String gameId, Boolean testMode) {
		UnityAdsHelper.gameId = gameId;
		UnityAdsHelper.placementId = placementId;
		UnityAdsHelper.testMode = testMode;
		IUnityAdsInitializationListener initializationListener = new IUnityAdsInitializationListener() {
			@Override
			public void onInitializationComplete() {
			}

			@Override
			public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
			}
		};
		loadListener = new IUnityAdsLoadListener() {
			@Override
			public void onUnityAdsAdLoaded(String placementId) {
				adLoaded = true;
			}

			@Override
			public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
				Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
			}
		};
		showListener = new IUnityAdsShowListener() {
			@Override
			public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
				Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
			}

			@Override
			public void onUnityAdsShowStart(String placementId) {
				Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
			}

			@Override
			public void onUnityAdsShowClick(String placementId) {
				Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
			}

			@Override
			public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
				Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
			}
		};
		UnityAds.initialize(activity.getApplicationContext(), UnityAdsHelper.gameId, testMode, initializationListener);
		// Four privacy flags are written, each in its own MetaData committed at once:
		// non-behavioural is set true, and PIPL, privacy and GDPR consent are set false.
		MetaData gdprMetaData = new MetaData(activity);
		gdprMetaData.set("user.nonbehavioral", Boolean.TRUE);
		gdprMetaData.commit();

		gdprMetaData = new MetaData(activity);
		gdprMetaData.set("pipl.consent", Boolean.FALSE);
		gdprMetaData.commit();

		gdprMetaData = new MetaData(activity);
		gdprMetaData.set("privacy.consent", Boolean.FALSE);
		gdprMetaData.commit();

		gdprMetaData = new MetaData(activity);
		gdprMetaData.set("gdpr.consent", Boolean.FALSE);
		gdprMetaData.commit();

	}

	public static void loadAd() {
		UnityAds.load(placementId, loadListener);
	}

	// On every third call, or once at least two minutes have elapsed
	// since the last advert, show an advert if one is loaded.
	public static void showAd(Activity activity) {
		// This is a pre-decrement. From 3, calls go to 2 and then 1 and return early unless two
		// minutes have passed, while the third reaches 0 and passes. Since lastShowTimeMs starts
		// at 0, the first call passes once the device has been up more than 120000 ms.
		if (--remainingShows != 0 && SystemClock.elapsedRealtime() - lastShowTimeMs < showIntervalMs) {
			return;
		}
		// The timer and counter reset even when no ad is ready, so a call without an ad still uses
		// up the window.
		lastShowTimeMs = SystemClock.elapsedRealtime();
		remainingShows = 3;

		if (adLoaded) {
			UnityAds.show(activity, placementId, new UnityAdsShowOptions(), showListener);
			// The next ad is requested right after showing, so one may be ready for the following
			// pass.
			loadAd();
			adLoaded = false;
		} else {
			loadAd();
		}

	}
}
