/*
 * Caches native ads per placement id in static maps shared by every caller. loadNativeAdWithExtra
 * sends a request only when a placement is idle, or loaded and forced, then marks it loading and
 * keeps the caller's listener in pendingListeners. The listener built in createAtNative stores the
 * loaded NativeAd and sets the status to loaded, or back to idle on failure, then notifies that
 * pending listener once and removes it. The static Activity context must be set before the first
 * ATNative is created, because createAtNative passes it to the constructor; analytics reporting
 * reads it as well.
 */
package net.fenrelix.luckycalendar.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.fenrelix.luckycalendar.api.ApiClient;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.support.Analytics;

/**
 * TopOn 原生广告缓存管理类
 * 负责原生广告的预加载、缓存和复用
 */
public class NativeAdCache {
    /**
     * Status values per placement; a placement with no entry in statusMap counts as idle.
     */
    static int STATUS_IDLE = 0;
    static int STATUS_LOADING = 1;
    static int STATUS_LOADED = 2;

    /**
     * One Activity serves all placements, both for building ATNative instances and for analytics
     * calls.
     */
    static Activity context;
    static Map<String, ATNative> atNativeCache = new HashMap<>();
    static Map<String, Integer> statusMap = new HashMap<>();
    static Map<String, NativeAd> nativeAdCache = new HashMap<>();
    /**
     * Holds at most one waiting listener per placement; a later load call for the same placement
     * replaces the earlier listener.
     */
    static Map<String,ATNativeNetworkListener> pendingListeners = new HashMap<>();
    static boolean contextInitialized = false;

    public static Activity getContext() {
        return context;
    }

    public static void setContext(Activity context) {
        NativeAdCache.context = context;
    }

    /**
     * 初始化上下文（只生效一次）
     */
    public static void initContext(Activity activity) {
        // Later calls leave the context unchanged, whereas setContext overwrites it on every call.
        if (!contextInitialized) {
            context = activity;
            contextInitialized = true;
        }
    }

    /**
     * 获取或创建 ATNative 实例
     */
    static ATNative getOrCreateAtNative(String placementId) {
        // Reuses one ATNative per placement, so load callbacks and getNativeAd refer to the same
        // instance. An empty id makes createAtNative return null, which is stored, and get then
        // returns null again, so creation is retried on every call.
        ATNative atNative = atNativeCache.get(placementId);
        if (atNative == null) {
            atNative = createAtNative(placementId);
            atNativeCache.put(placementId, atNative);
        }
        return atNative;
    }

    public static ATNative createAtNative(String placementId) {
        if (TextUtils.isEmpty(placementId)){
            return null;
        }
        // The anonymous listener captures placementId, so each instance's callbacks touch only its
        // own placement's entries in the shared maps.
        ATNative atNative = new ATNative(context, placementId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                LogUtils.d("ToponNativeCache","onNativeAdLoaded: "+placementId);
                reportStatus(placementId, "onNativeAdLoaded");
                statusMap.put(placementId, STATUS_LOADED);
                // Fetches the instance through the cache rather than a local variable and stores
                // the ad just loaded, so getCachedNativeAd can return it later.
                nativeAdCache.put(placementId, getOrCreateAtNative(placementId).getNativeAd());
                ATNativeNetworkListener nativeNetworkListener = pendingListeners.get(placementId);
                // The pending listener is called once and then removed, so a later load made
                // without a listener does not reach it again.
                if (nativeNetworkListener != null) {
                    nativeNetworkListener.onNativeAdLoaded();
                    pendingListeners.remove(placementId);
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                LogUtils.d("ToponNativeCache","onNativeAdLoadFail:"+adError.getFullErrorInfo());
                reportStatus(placementId, "onNativeAdLoadFail");
                // Resetting to idle lets the next load call send a fresh request instead of being
                // skipped.
                statusMap.put(placementId, STATUS_IDLE);
                ATNativeNetworkListener nativeNetworkListener = pendingListeners.get(placementId);
                if (nativeNetworkListener != null) {
                    nativeNetworkListener.onNativeAdLoadFail(adError);
                    pendingListeners.remove(placementId);
                }
            }
        });
        return atNative;
    }

    /**
     * Starts from the screen width minus a 13dp margin on each side, then overrides it for three
     * known placements. Example: a 1080px screen at density 3 gives 13dp = 39px, so width = 1080 -
     * 78 = 1002; the small unit gets the full 1080 and a 130dp height; the pop unit subtracts 30dp
     * per side, giving 1080 - 180 = 900.
     */
    public static Map<String,Object> buildLocalExtra(String placementId){
        Map<String,Object> localExtra = new HashMap<>();
        int width = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(13.0F) * 2;
        int height = 0;

        if (TopOnManager.nativeBigUnit.equalsIgnoreCase(placementId)) {
            width = ScreenUtils.getAppScreenWidth();
            height = 0;
        } else if (TopOnManager.nativeSmallUnit.equalsIgnoreCase(placementId)) {
            width = ScreenUtils.getAppScreenWidth();
            height = SizeUtils.dp2px(130.0F);
        } else if (TopOnManager.otherNativePopUnit.equalsIgnoreCase(placementId)) {
            width = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(30.0F) * 2;
            height = 0;
        }

        localExtra.put("key_width", width);
        // A positive height is sent as key_height; otherwise the two network-specific height keys
        // are set to the values shown and key_height is left out.
        if (height > 0) {
            localExtra.put("key_height", height);
        } else {
            localExtra.put("tt_image_height", 0);
            localExtra.put("gdtad_height", -2);
        }
        return localExtra;
    }

    /**
     * 预加载原生广告
     */
    public static void loadNativeAd(String placementId, ATNativeNetworkListener listener,boolean force) {
        Map<String,Object> localExtra = buildLocalExtra(placementId);
        loadNativeAdWithExtra(placementId,localExtra,listener,force);
    }

    /**
     * A user with risk level 4 or higher gets no request and no callback; the method returns
     * silently.
     */
    public static void loadNativeAdWithExtra(String placementId, Map<String,Object> localExtra, ATNativeNetworkListener listener,boolean force) {
        LogUtils.d("ToponNativeCache","loadNativeAd: " + placementId);
        if (DataHelper.getUser() != null && DataHelper.getUser().getRisk_level() >= 4) {
            return ;
        }

        if (TextUtils.isEmpty(placementId)) {return;}

        // The listener is registered before the status check, so a request started here, or one
        // already in flight, reports back to it.
        if (listener != null) {
            pendingListeners.put(placementId, listener);
        }

        int status = getStatus(placementId);
        // Idle sends a request. Loading skips the request, and the listener waits for the request
        // already in flight. Loaded sends a new request only when forced; otherwise the listener
        // is called at once below.
        if (status == STATUS_IDLE || (force && status==STATUS_LOADED)) {
            ATNative atn = getOrCreateAtNative(placementId);
            // A null extra falls back to the default sizes from buildLocalExtra.
            atn.setLocalExtra(localExtra==null?buildLocalExtra(placementId):localExtra);
            atn.makeAdRequest();
            // While the status is loading, repeated calls send no duplicate request; they only
            // replace the pending listener.
            statusMap.put(placementId, STATUS_LOADING);
            ApiClient.trackAd(placementId, "native", "", "ad_request", "", null, null);
        }else {
            LogUtils.d("ToponNativeCache","Skip load: " + placementId + ", status=" + status +", forceLoad="+force);
            // The ad is already cached, so the listener is removed and called directly instead of
            // waiting for a network callback.
            if (status == STATUS_LOADED && listener != null) {
                pendingListeners.remove(placementId);
                listener.onNativeAdLoaded();
            }
        }
    }

    public static void setStatus(String placementId, int status) {
        statusMap.put(placementId, status);
    }

    public static int getStatus(String placementId) {
        // The containsKey check avoids unboxing a null Integer for placements that were never
        // tracked.
        if (statusMap.containsKey(placementId)) {
            return statusMap.get(placementId);
        }
        return STATUS_IDLE;
    }

    /**
     * Returns the last ad loaded for the placement; the entry stays after a failure or after the
     * status is reset to idle.
     */
    public static NativeAd getCachedNativeAd(String placementId) {
        return nativeAdCache.get(placementId);
    }

    /**
     * Keys the event by placement id, so the single "lc_native" event covers all placements.
     */
    static void reportStatus(String placementId, String event) {
        Map<String, String> info = new HashMap<>();
        info.put(placementId, event);
        Analytics.logEvent(context, "lc_native", info);
    }
}
