// Stand-in for TopOn's rewarded video ad (see com.anythink.core.api.ATSDK).
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATRewardVideoAd {
    final String placementId;
    ATRewardVideoListener listener;
    ATAdInfo ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** The stand-in's ads download nothing. */
    public void setAdDownloadListener(ATAppDownloadListener listener) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void load() {
        ATSDK.onMain(() -> {
            if ("load".equals(ATSDK.failOf(placementId))) {
                listener.onRewardedVideoAdFailed(new AdError("4001", "no fill: " + placementId));
            } else {
                ready = new ATAdInfo(placementId);
                listener.onRewardedVideoAdLoaded();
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
                listener.onRewardedVideoAdPlayFailed(new AdError("4006", "play failed: " + placementId), info);
                return;
            }
            listener.onRewardedVideoAdPlayStart(info);
            if (ATSDK.clicked(placementId)) listener.onRewardedVideoAdPlayClicked(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
