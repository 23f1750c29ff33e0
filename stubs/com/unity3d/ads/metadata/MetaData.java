// Stand-in for the Unity Ads SDK (com.unity3d.ads), which no package registry serves; no network, no ad service.
package com.unity3d.ads.metadata;

import android.content.Context;

/**
 * Accepts privacy and other settings and drops them: there is no ad service to send them to.
 */
public class MetaData {
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
