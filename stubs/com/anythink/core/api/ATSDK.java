/*
 * Stand-in for the TopOn (AnyThink) ad SDK, com.anythink.* — an ad service, not rebuilt; only the members the app calls.
 * Every load answers through its listener on the main looper; a loaded ad is ready. Showing an interstitial or a
 * rewarded video impresses it, rewards it (rewarded video) and closes it; a splash shows and dismisses; a native ad
 * impresses when prepared, a click on its ATNativeAdView is an ad click and the view's close button (tag "close") its
 * dislike. Each callback carries the loaded ad's ATAdInfo: its placement id, network firm id, eCPM and a request id.
 *
 * Telling the stand-in (tests and the launcher):
 *   ATSDK.stubAd(placementId, networkFirmId, ecpm)  the firm id and eCPM of that placement's ads (default 15 and 1.0)
 *   ATSDK.stubFail(placementId, what)  "load": loads answer an AdError (no fill); "play": a shown ad fails to play;
 *                                      "timeout": a splash load times out; null: back to normal
 *   ATSDK.stubClick(placementId, true) a shown interstitial, rewarded video or splash is clicked before it closes
 *   ATSDK.stubReset()                  forget all of the above
 * The launcher hands its "ad ..." lines to ATSDK.stubCommand: "ad info P FIRM ECPM", "ad fail P load|play|timeout",
 * "ad fail P none", "ad click P on|off", "ad reset".
 */
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ATSDK {
    static final Map<String, Object[]> ads = new HashMap<>();
    static final Map<String, String> fails = new HashMap<>();
    static final Set<String> clicks = new HashSet<>();

    public static void stubAd(String placementId, int networkFirmId, double ecpm) {
        ads.put(placementId, new Object[]{networkFirmId, ecpm});
    }

    public static void stubFail(String placementId, String what) {
        fails.put(placementId, what);
    }

    public static void stubClick(String placementId, boolean clicked) {
        if (clicked) clicks.add(placementId); else clicks.remove(placementId);
    }

    public static void stubReset() {
        ads.clear();
        fails.clear();
        clicks.clear();
    }

    public static void stubCommand(String line) {
        String[] w = line.trim().split("\\s+");
        if (w.length == 5 && "info".equals(w[1])) stubAd(w[2], Integer.parseInt(w[3]), Double.parseDouble(w[4]));
        else if (w.length == 4 && "fail".equals(w[1])) stubFail(w[2], "none".equals(w[3]) ? null : w[3]);
        else if (w.length == 4 && "click".equals(w[1])) stubClick(w[2], "on".equals(w[3]));
        else if (w.length == 2 && "reset".equals(w[1])) stubReset();
        else System.out.println("? ad info P FIRM ECPM | ad fail P load|play|timeout|none | ad click P on|off | ad reset");
    }

    /** Used by the other stand-in classes: what the placement was told to fail, or null. */
    public static String failOf(String placementId) {
        return fails.get(placementId);
    }

    /** Used by the other stand-in classes: whether a shown ad of the placement is clicked. */
    public static boolean clicked(String placementId) {
        return clicks.contains(placementId);
    }

    /** Used by the other stand-in classes: answers on the main looper, as the SDK does. */
    public static void onMain(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void integrationChecking(Context context) {
    }

    public static void init(Context context, String appId, String appKey) {
    }

    public static void setChannel(String channel) {
    }

    public static void setSubChannel(String subChannel) {
    }

    public static void initCustomMap(Map<String, Object> customMap) {
    }
}
