// Stand-in for TopOn's splash ad (see com.anythink.core.api.ATSDK): a told "timeout" answers after the fetch timeout.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATSplashAd {
    final String placementId;
    final ATSplashAdListener listener;
    final int fetchTimeoutMs;
    ATAdInfo ready;

    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo,
                      ATSplashAdListener listener, int fetchTimeoutMs) {
        this.placementId = placementId;
        this.listener = listener;
        this.fetchTimeoutMs = fetchTimeoutMs;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public void loadAd() {
        String fail = ATSDK.failOf(placementId);
        if ("timeout".equals(fail)) {
            new Handler(Looper.getMainLooper()).postDelayed(listener::onAdLoadTimeout, fetchTimeoutMs);
            return;
        }
        ATSDK.onMain(() -> {
            if ("load".equals(fail)) {
                listener.onNoAdError(new AdError("4001", "no fill: " + placementId));
            } else {
                ready = new ATAdInfo(placementId);
                listener.onAdLoaded(false);
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        final ATAdInfo info = ready;
        if (info == null) return;
        ready = null;
        ATSDK.onMain(() -> {
            listener.onAdShow(info);
            if (ATSDK.clicked(placementId)) listener.onAdClick(info);
            listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        });
    }
}
