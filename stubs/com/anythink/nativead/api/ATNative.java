// Stand-in for TopOn's native ad loader (see com.anythink.core.api.ATSDK).
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {
    final String placementId;
    final ATNativeNetworkListener listener;
    NativeAd loaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        ATSDK.onMain(() -> {
            if ("load".equals(ATSDK.failOf(placementId))) {
                listener.onNativeAdLoadFail(new AdError("4001", "no fill: " + placementId));
            } else {
                loaded = new NativeAd(new ATAdInfo(placementId));
                listener.onNativeAdLoaded();
            }
        });
    }

    /** The loaded ad, handed out once. */
    public NativeAd getNativeAd() {
        NativeAd ad = loaded;
        loaded = null;
        return ad;
    }
}
