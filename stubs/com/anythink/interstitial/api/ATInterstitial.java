// Stand-in for TopOn's interstitial / full-screen ad (see com.anythink.core.api.ATSDK).
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    final String placementId;
    ATInterstitialListener listener;
    ATAdInfo ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ATSDK.onMain(() -> {
            if ("load".equals(ATSDK.failOf(placementId))) {
                listener.onInterstitialAdLoadFail(new AdError("4001", "no fill: " + placementId));
            } else {
                ready = new ATAdInfo(placementId);
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    public void show(Activity activity, String scenario) {
        final ATAdInfo info = ready;
        if (info == null) return;
        ready = null;
        ATSDK.onMain(() -> {
            if ("play".equals(ATSDK.failOf(placementId))) {
                listener.onInterstitialAdVideoError(new AdError("4006", "play failed: " + placementId));
                return;
            }
            listener.onInterstitialAdShow(info);
            if (ATSDK.clicked(placementId)) listener.onInterstitialAdClicked(info);
            listener.onInterstitialAdClose(info);
        });
    }
}
