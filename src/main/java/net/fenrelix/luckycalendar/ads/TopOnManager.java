/*
 * Wraps the TopOn ad SDK for interstitial, fullscreen and rewarded video ads, and reports each ad
 * event to analytics and the app's server. `init` stores the config and starts the SDK, and
 * `applyChannelInfo` passes channel and user-source tags to it. Ads are built lazily per unit id
 * and cached in static maps, with a parallel map of idle/loading/loaded states. The show methods
 * replace each ad's listener, show the ad if it is ready or start a load if not, and reload after
 * play start or close. Static flags record whether an ad is playing or was clicked, and the user's
 * risk level can block showing entirely.
 */
package net.fenrelix.luckycalendar.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrelix.answer.BaseApplication;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.ApiClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.model.RskInfo;
import net.fenrelix.luckycalendar.support.Analytics;
import net.fenrelix.luckycalendar.support.AppContext;
import net.fenrelix.luckycalendar.support.Handlers;

public class TopOnManager {
    /**
     * Unit ids and app keys are computed once, when the class is first initialised. Fields with a
     * null key come only from string resources; the rest let a preference value override the
     * resource.
     */
    public static final String ttAppId = resolveConfigString(null, R.string.TT_APP_ID, "");

    public static final String splashTtId = resolveConfigString(null, R.string.UNIT_SPLASH_TT_ID_DEFAULT, "");

    public static final String splashSourceId = resolveConfigString(null, R.string.UNIT_SPLASH_SOURCE_ID_DEFAULT, "");

    public static final String toponAppKey = resolveConfigString(null, R.string.TOPON_APP_KEY, "");
    public static final String toponAppId = resolveConfigString(null, R.string.TOPON_APP_ID, "");

    /**
     * Each of these keyed ids is looked up first in preferences under its key, then in the
     * resource, then falls back to the empty default.
     */
    public static final String nativeBigUnit = resolveConfigString("UNIT_NATIVE_BIG_DEFAULT", R.string.UNIT_NATIVE_BIG_DEFAULT, "");
    public static final String nativeSmallUnit = resolveConfigString("UNIT_NATIVE_SMALL_DEFAULT", R.string.UNIT_NATIVE_SMALL_DEFAULT, "");
    public static final String intFullscreenUnit = resolveConfigString("UNIT_INT_FULLSCREEN_DEFAULT", R.string.UNIT_INT_FULLSCREEN_DEFAULT, "");
    public static final String intUnit = resolveConfigString("UNIT_INT_DEFAULT", R.string.UNIT_INT_DEFAULT, "");
    public static final String rewardVideoUnit = resolveConfigString("UNIT_RV_DEFAULT", R.string.UNIT_RV_DEFAULT, "");

    public static final String splashUnit = resolveConfigString("UNIT_SPLASH", R.string.UNIT_SPLASH, "");

    public static final String bannerUnit = resolveConfigString("UNIT_BANNER", R.string.UNIT_BANNER, "");


    public static final String otherIntFullscreenUnit = resolveConfigString("UNIT_OTHER_INT_FULLSCREEN", R.string.UNIT_OTHER_INT_FULLSCREEN, "");
    public static final String otherIntUnit = resolveConfigString("UNIT_OTHER_INT", R.string.UNIT_OTHER_INT, "");
    public static final String otherNativeUnit = resolveConfigString("UNIT_OTHER_NATIVE_DEFAULT", R.string.UNIT_OTHER_NATIVE_DEFAULT, "");

    public static final String otherNativeUnit2 = resolveConfigString("UNIT_OTHER_NATIVE_DEFAULT2", R.string.UNIT_OTHER_NATIVE_DEFAULT2, "");
    public static final String otherNativeSmallUnit = resolveConfigString("UNIT_OTHER_NATIVE_SMALL", R.string.UNIT_OTHER_NATIVE_SMALL, "");
    public static final String otherNativePopUnit = resolveConfigString("UNIT_OTHER_NATIVE_POP", R.string.UNIT_OTHER_NATIVE_POP, "");

    /**
     * Values stored in the two state maps. A unit with no entry is treated as idle by the reload
     * checks.
     */
    static public int adStateIdle = 0;
    static public int adStateLoading = 1;
    static public int adStateLoaded = 2;

    /**
     * All maps are keyed by unit id. An ad object is created once per unit and reused; its state
     * entry is updated by its listener callbacks.
     */
    static Map<String, Integer> rewardVideoStates = new HashMap<>();
    static Map<String, Integer> interstitialStates = new HashMap<>();
    static Map<String, ATRewardVideoAd> rewardVideoAds = new HashMap<>();
    /**
     * Holds at most one deferred retry of showRewardVideo per unit. It is stored when the ad was
     * not ready, and run and removed by the next load callback.
     */
    static Map<String, Runnable> pendingRewardVideoRunnables = new HashMap<>();
    static Map<String, ATInterstitial> interstitialAds = new HashMap<>();

    /**
     * Reset to false at the start of each show call and set by the click callbacks, so they
     * describe only the most recent show attempt.
     */
    public static boolean fullscreenClicked = false;
    public static boolean rewardVideoClicked = false;
    public static boolean intClicked = false;

    /**
     * Set before show() and cleared on close or on a video error. For interstitials they are only
     * touched for non-fullscreen units, except on a video error.
     */
    public static boolean intPlaying = false;
    public static boolean rewardVideoPlaying = false;

    /**
     * Optional list of unit ids that isFullscreenUnit treats as fullscreen, in addition to the two
     * fullscreen constants.
     */
    public static NameList topOnConfig = null;

    /**
     * Keeps the last non-empty request_id seen at rewarded-video play start. An empty id leaves
     * the previous value in place.
     */
    public static String lastRewardRequestId = "";

    /**
     * Must run before any ad is requested, since the SDK is started here with the application
     * context. Debug mode shows the version line as a toast and turns on SDK network logging and
     * the integration check.
     */
    public static void init(final Context context, NameList topOnConfig, boolean debugMode) {
        TopOnManager.topOnConfig = topOnConfig;
        String message = "TopOn SDK version: " + toponAppId + ", " + ATSDK.getSDKVersionName() + ", sc: " + DataHelper.channelCode+", sc2:"+DataHelper.installChannel+", debug:"+debugMode;
        LogUtils.d("ToponManager", message);
        if (debugMode) {
            ToastUtils.showShort(message);
            ATSDK.setNetworkLogDebug(debugMode);
            ATSDK.integrationChecking(context);
        }
        ATSDK.init(context.getApplicationContext(), toponAppId, toponAppKey);
        applyChannelInfo();

        // From Android P, WebView needs a separate data directory in each process. A non-main
        // process, whose name differs from the package name, gets its process name as the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = context.getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Can be called again after login to refresh the tags. Both sc and sc2 prefer the install
     * channel and fall back to channelCode.
     */
    public static void applyChannelInfo() {
        String sc = TextUtils.isEmpty(DataHelper.installChannel)?DataHelper.channelCode:DataHelper.installChannel;
        String sc2 = TextUtils.isEmpty(DataHelper.installChannel)?DataHelper.channelCode:DataHelper.installChannel;
        // The user's reg_sc2, when set, overrides only sc2. For example, install channel "a" with
        // reg_sc2 "b" gives sc="a" and sc2="b".
        if (DataHelper.getUser() != null && !TextUtils.isEmpty(DataHelper.getUser().getReg_sc2())) {
            sc2 = DataHelper.getUser().getReg_sc2();
        }
        ATSDK.setChannel(sc);
        ATSDK.setSubChannel(sc2);
        // sc and sc2 are always present, as an empty string when empty. source is added only when
        // a user object exists.
        Map<String,Object> localMap = new HashMap<>();
        localMap.put("sc", TextUtils.isEmpty(sc)?"":sc);//用户安装包的渠道号
        localMap.put("sc2", TextUtils.isEmpty(sc2)?"":sc2);//注册用户的安装包渠道号
        if(DataHelper.getUser() != null){
            String userSource = DataHelper.getUser().getSource();
            userSource = TextUtils.isEmpty(userSource)?"":userSource;
            LogUtils.d("ToponManager","userSource: " + userSource);
            localMap.put("source", userSource);//用户来源（区别于渠道号）
        }else{
            LogUtils.d("ToponManager","userSource is empty");
        }
        ATSDK.initCustomMap(localMap);
    }

    /**
     * Returns the cached rewarded ad for the unit, or builds it (which also starts a load) on
     * first use.
     */
    public static ATRewardVideoAd getRewardVideo(Context context, String unitId) {
        ATRewardVideoAd rewardVideoAd = rewardVideoAds.get(unitId);
        if (rewardVideoAd == null) {
            rewardVideoAd = createRewardVideo(context, unitId);
        }
        if (rewardVideoAd == null) {
            rewardVideoAd = getRewardVideo(context, rewardVideoUnit);
        }
        return rewardVideoAd;
    }

    /**
     * First use of a unit constructs the ad, attaches a minimal listener that only tracks load
     * state, starts a load, and reports ad_request as "full" or "int". Later calls return the
     * cached object without loading.
     */
    static ATInterstitial getInterstitial(Activity activity, String unitId) {
        ATInterstitial mInterstitialAdView = interstitialAds.get(unitId);
        if (mInterstitialAdView == null) {
            mInterstitialAdView = new ATInterstitial(activity.getApplicationContext(), unitId);
            // showInterstitialAd replaces this listener on every show call, so it only covers
            // loads that run before the first show.
            mInterstitialAdView.setAdListener(new SimpleInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    super.onInterstitialAdLoaded();
                    interstitialStates.put(unitId, adStateLoaded);
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    super.onInterstitialAdLoadFail(adError);
                    interstitialStates.put(unitId, adStateIdle);
                }
            });
            mInterstitialAdView.load();
            interstitialStates.put(unitId, adStateLoading);
            interstitialAds.put(unitId, mInterstitialAdView);
            ApiClient.trackAd(unitId, isFullscreenUnit(unitId) ? "full" : "int", "", "ad_request", "", null, null);
        }
        return mInterstitialAdView;
    }

    /**
     * Compares case-insensitively, first against the configured names and then against the two
     * fullscreen constants. For example, a config list ["X"] makes "x" fullscreen. A null config
     * skips straight to the constants.
     */
    public static boolean isFullscreenUnit(String unitId) {
        if (topOnConfig != null) {
            List<String> fullUnits = topOnConfig.getNames();
            if (fullUnits != null && fullUnits.size() > 0) {
                for (String item : fullUnits
                ) {
                    if (item.equalsIgnoreCase(unitId)) {
                        return true;
                    }
                }
            }
        }
        return intFullscreenUnit.equalsIgnoreCase(unitId) || otherIntFullscreenUnit.equalsIgnoreCase(unitId);
    }


    /**
     * Shows without a scene and without auto-show, so a not-ready ad only triggers a load and
     * returns false.
     */
    public static boolean showInterstitial(Activity activity, String unitId, ATInterstitialListener callback) {
        return showInterstitialWithScene(activity, unitId, callback, null);
    }

    public static boolean showInterstitialWithScene(Activity activity, String unitId, ATInterstitialListener callback, final String scene) {
        return showInterstitialAd(activity, unitId, false, callback, scene);
    }

    /**
     * Shared by all units. It is set on each show call, read when a load finishes, and cleared on
     * impression, so a later load of any unit does not pop up unexpectedly.
     */
    static boolean intAutoShow = false;

    /**
     * Returns true only when the ad was ready and show() was called. Otherwise it starts a load
     * unless one is already running, and returns false; with autoShow set, that load's completion
     * shows the ad on the given activity.
     */
    public static boolean showInterstitialAd(Activity activity, String unitId, boolean autoShow, final ATInterstitialListener callback, final String scene) {
        // Interstitials are refused for risk level 4 and above; rewarded videos use a lower cutoff
        // of 3.
        if (DataHelper.getUser() != null && DataHelper.getUser().getRisk_level() >= 4) {
            return false;
        }

        // The scene may be null, in which case the map holds a null value.
        Map<String,String> params = new HashMap<String,String>();
        params.put("ads_type","int");
        params.put("scene",scene);
        Analytics.logEvent(activity,"lc_topon",params);

        LogUtils.d("ToponManager", "showInt: " + unitId);
        intAutoShow = autoShow;
        ATInterstitial mInterstitialAdView = interstitialAds.get(unitId);
        if (mInterstitialAdView == null) {
            mInterstitialAdView = getInterstitial(activity, unitId);
        }
        String adTypeForReport = isFullscreenUnit(unitId) ? "full" : "int";
        ATInterstitial ad = mInterstitialAdView;
        // A new listener is installed on each call, so callbacks go to the latest caller's
        // callback and scene. It also keeps the state map current, because the listener set in
        // getInterstitial is replaced.
        mInterstitialAdView.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                interstitialStates.put(unitId, adStateLoaded);
                LogUtils.d("ToponManager", "onInterstitialAdLoaded: " + unitId);
                logInterstitialEvent(unitId, "onInterstitialAdLoaded");
                // The loaded callback is shown on the activity captured by the latest show call,
                // because intAutoShow is only true for an auto-show request.
                if (intAutoShow) {
                    ad.show(activity);
                    if(!isFullscreenUnit(unitId)) {
                        intPlaying = true;
                    }
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                interstitialStates.put(unitId, adStateIdle);
                LogUtils.d("ToponManager", "onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
                logInterstitialEvent(unitId, "onInterstitialAdLoadFail");
                if (callback != null) {
                    callback.onInterstitialAdLoadFail(adError);
                }
                ApiClient.trackAd(unitId, adTypeForReport, scene, "ad_get_error", "", "", null);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                if (isFullscreenUnit(unitId)) {
                    fullscreenClicked = true;
                } else {
                    intClicked = true;
                }
                logInterstitialEvent(unitId, "onInterstitialAdClicked");
                if (callback != null) {
                    callback.onInterstitialAdClicked(entity);
                }
                ApiClient.trackAd(unitId, adTypeForReport, scene, "ad_click", getAdPlatformId(entity), buildAdReportParams(entity), null);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                // Clearing auto-show here stops the preload started below from showing itself when
                // it finishes.
                intAutoShow = false;
                LogUtils.d("ToponManager", "int ad onAdImpressed: " + unitId + ", fullscreen=" + isFullscreenUnit(unitId) + ", " + GsonUtils.toJson(buildAdReportParams(entity)));
                logInterstitialEvent(unitId, "onInterstitialAdShow");
                if (callback != null) {
                    callback.onInterstitialAdShow(entity);
                }
                ApiClient.trackAd(unitId, adTypeForReport, scene, "ad_expose", getAdPlatformId(entity), buildAdReportParams(entity), null);
                // This check uses the placement id reported by the SDK rather than unitId. A null
                // entity leaves intPlaying unchanged.
                if(entity != null && !isFullscreenUnit(entity.getTopOnPlacementId())) {
                    intPlaying = true;
                }
                // Marking the unit idle at impression lets the delayed preload below, or the close
                // handler, start the next load.
                interstitialStates.put(unitId, adStateIdle);
                if (isFullscreenUnit(unitId)) {
                    // When the config value is positive, the next ad is preloaded after the
                    // configured delay. It only loads if nothing else has started a load by then,
                    // because the state must still be idle or missing.
                    if (DataHelper.getConfigs().aFullLoadOnPlayStart > 0) {
                        Handlers.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Integer state = interstitialStates.get(unitId);
                                if (state == null || state == adStateIdle) {
                                    ad.load();
                                    interstitialStates.put(unitId, adStateLoading);
                                    ApiClient.trackAd(unitId, adTypeForReport, "", "ad_request", "", null, null);
                                }
                            }
                        }, DataHelper.getConfigs().aFullLoadOnPlayStartDelayMs);
                    }
                } else {
                    if (DataHelper.getConfigs().aIntLoadOnPlayStart > 0) {
                        Handlers.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Integer state = interstitialStates.get(unitId);
                                if (state == null || state == adStateIdle) {
                                    ad.load();
                                    interstitialStates.put(unitId, adStateLoading);
                                    ApiClient.trackAd(unitId, adTypeForReport, "", "ad_request", "", null, null);
                                }
                            }
                        }, DataHelper.getConfigs().aIntLoadOnPlayStartDelayMs);
                    }
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                // Only non-fullscreen units clear intPlaying, matching where it was set.
                if(!isFullscreenUnit(unitId)) {
                    intPlaying = false;
                }
                logInterstitialEvent(unitId, "onInterstitialAdClose");
                if (callback != null) {
                    callback.onInterstitialAdClose(entity);
                }
                ApiClient.trackAd(unitId, adTypeForReport, scene, "ad_close", getAdPlatformId(entity), buildAdReportParams(entity), null);
                // This reloads unless the delayed preload already started. For example, with
                // preloading on and a close after the delay, the state is loading and no second
                // load is made.
                Integer state = interstitialStates.get(unitId);
                if (state == null || state == adStateIdle) {
                    ad.load();
                    interstitialStates.put(unitId, adStateLoading);
                    ApiClient.trackAd(unitId, adTypeForReport, "", "ad_request", "", null, null);
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                logInterstitialEvent(unitId, "onInterstitialAdVideoStart");
                if (callback != null) {
                    callback.onInterstitialAdVideoStart(entity);
                }
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                logInterstitialEvent(unitId, "onInterstitialAdVideoEnd");
                if (callback != null) {
                    callback.onInterstitialAdVideoEnd(entity);
                }
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.e("ToponManager", "onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                intPlaying = false;
                logInterstitialEvent(unitId, "onInterstitialAdVideoError");
                if (callback != null) {
                    callback.onInterstitialAdVideoError(adError);
                }
                ApiClient.trackAd(unitId, adTypeForReport, scene, "ad_release_error", "", adError, null);
            }
        });
        // Flags are reset before the ready check, so a show that cannot happen leaves intPlaying
        // false.
        intPlaying = false;
        intClicked = false;
        fullscreenClicked = false;
        // show(activity, scene) is used only for a non-empty scene. Either way the result is true,
        // and the listener above reports the impression later.
        if (mInterstitialAdView.isAdReady()) {
            //可以调用show(activity)显示广告
            intPlaying = true;
            if (TextUtils.isEmpty(scene)) {
                mInterstitialAdView.show(activity);
            } else {
                mInterstitialAdView.show(activity, scene);
            }
            return true;
        } else {
            if (interstitialStates.get(unitId) != adStateLoading) {//防止重复加载
                mInterstitialAdView.load();
                interstitialStates.put(unitId, adStateLoading);
                ApiClient.trackAd(unitId, adTypeForReport, "", "ad_request", "", null, null);
            }
        }
        return false;
    }

    /**
     * Sets the activity as the native-ad cache context, setting it again if the held context is
     * null, finishing or destroyed, then requests the unit.
     */
    public static void loadNativeAd(Activity activity, String unitId) {
        NativeAdCache.initContext(activity);
        if (NativeAdCache.getContext() == null || NativeAdCache.getContext().getApplicationContext() == null ||
                NativeAdCache.getContext().isFinishing() || NativeAdCache.getContext().isDestroyed()) {
            NativeAdCache.setContext(activity);
        }
        NativeAdCache.loadNativeAd(unitId, null, false);
    }

    /**
     * Both loaders share getInterstitial, so a unit that was already created is not loaded again
     * here.
     */
    public static ATInterstitial loadInterstitial(Activity activity, String unitId) {
        return getInterstitial(activity, unitId);
    }

    public static ATInterstitial loadFullscreenAd(Activity activity, String unitId) {
        return getInterstitial(activity, unitId);
    }

    /**
     * Creates and loads on first use only; a cached ad is returned without a new load.
     */
    public static ATRewardVideoAd loadRewardVideo(Context context, String unitId) {
        return createRewardVideo(context, unitId);
    }

    /**
     * The listener attached here only tracks load state. showRewardVideo later replaces it with a
     * full listener.
     */
    static ATRewardVideoAd createRewardVideo(final Context context, final String unitId) {
        ATRewardVideoAd rewardVideoAd = rewardVideoAds.get(unitId);
        if (rewardVideoAd == null) {
            rewardVideoAd = new ATRewardVideoAd(context.getApplicationContext(), unitId);
            rewardVideoAd.setAdListener(new RewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    super.onRewardedVideoAdLoaded();
                    rewardVideoStates.put(unitId, adStateLoaded);
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    super.onRewardedVideoAdFailed(adError);
                    rewardVideoStates.put(unitId, adStateIdle);
                }
            });
            // If loadRewardVideo declines (high risk level), the new object is still returned but
            // is not placed in rewardVideoAds, so the next lookup builds another one.
            loadRewardVideo(unitId, rewardVideoAd);
        }
        return rewardVideoAd;
    }

    /**
     * Each load sends the uid and the app's custom data as local extras, so every reload picks up
     * current user data. It marks the unit loading, caches the ad and reports ad_request as "rv".
     */
    static ATRewardVideoAd loadRewardVideo(String unitId, ATRewardVideoAd rewardVideoAd) {
        if (rewardVideoAd == null) {
            return null;
        }
        // Risk level 3 or higher blocks the load and returns null without touching the state map.
        if (DataHelper.getUser() != null && DataHelper.getUser().getRisk_level() >= 3) {
            return null;
        }
        Map localMap = new HashMap();
        String customData = BaseApplication.instance.getAppHelper().getCustomData();
        localMap.put("user_id", DataHelper.getUid());
        localMap.put("user_custom_data", customData);
        rewardVideoAd.setLocalExtra(localMap);
        LogUtils.d("ToponManager", "loadRv: " + unitId + ", " + GsonUtils.toJson(localMap));
        rewardVideoAd.load();
        rewardVideoStates.put(unitId, adStateLoading);
        rewardVideoAds.put(unitId, rewardVideoAd);
        ApiClient.trackAd(unitId, "rv", "", "ad_request", "", null, null);
        return rewardVideoAd;
    }

    /**
     * Asks the SDK for the top cached ad and returns true when its platform code is "1", which is
     * firm id 15 or 46 in getAdPlatformId. It returns false when no ad exists for the unit.
     */
    public static boolean isRewardVideoNextTt(String unitId) {
        ATRewardVideoAd rewardVideoAd = rewardVideoAds.get(unitId);
        if (rewardVideoAd != null) {
            String adPlatformId = getAdPlatformId(rewardVideoAd.checkAdStatus().getATTopAdInfo());
            LogUtils.d("ToponManager", "isRvNextTT: " + adPlatformId);
            return "1".equalsIgnoreCase(adPlatformId);
        }
        return false;
    }

    /**
     * Same check as isRewardVideoNextTt, applied to the cached interstitial or fullscreen ad of
     * the unit.
     */
    public static boolean isInterstitialNextTt(String unitId) {
        ATInterstitial ad = interstitialAds.get(unitId);
        if (ad != null) {
            String adPlatformId = getAdPlatformId(ad.checkAdStatus().getATTopAdInfo());
            LogUtils.d("ToponManager", "isIntFullNextTT: " + adPlatformId);
            return "1".equalsIgnoreCase(adPlatformId);
        }
        return false;
    }

    /**
     * Returns true only if the ad was ready and show() was called. Otherwise it starts a load if
     * one is not running, shows a "loading" toast, stores a retry, and returns false; the retry
     * runs when the load finishes.
     */
    public static boolean showRewardVideo(Activity activity, String unitId, final RewardVideoListener listener, final String scene) {
        if (DataHelper.getUser() != null && DataHelper.getUser().getRisk_level() >= 3) {
            return false;
        }

        Map<String,String> params = new HashMap<String,String>();
        params.put("ads_type","rv");
        params.put("scene",scene);
        Analytics.logEvent(activity,"lc_topon",params);

        // getRewardVideo creates and loads the ad on first use, so a first-time call nearly always
        // takes the not-ready path below.
        final ATRewardVideoAd ad = getRewardVideo(activity, unitId);
        // Replaces any earlier listener, so only the most recent caller's listener and scene
        // receive callbacks.
        ad.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                rewardVideoStates.put(unitId, adStateLoaded);
                // The retry runs before the removal. If it still finds the ad not ready and stores
                // a new retry, that new retry is discarded by the remove.
                Runnable pendingRunnable = pendingRewardVideoRunnables.get(unitId);
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                    pendingRewardVideoRunnables.remove(unitId);
                }
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
                logRewardEvent(unitId, "onRewardedVideoAdLoaded");
                // The ad_loaded report is delayed one second and then reads the SDK's current top
                // cached ad, not a value captured at load time.
                Handlers.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ATAdInfo adInfo = ad.checkAdStatus().getATTopAdInfo();
                        LogUtils.e("ToponManager", "onRewardedVideoAdLoaded:" + GsonUtils.toJson(buildAdReportParams(adInfo)));

                        ApiClient.trackAd(unitId, "rv", scene, "ad_loaded", getAdPlatformId(adInfo), buildAdReportParams(adInfo), null);
                    }
                }, 1000);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                rewardVideoStates.put(unitId, adStateIdle);
                LogUtils.e("ToponManager", "onRewardedVideoAdFailed:" + adError.getFullErrorInfo());
                if (listener != null) {
                    listener.onRewardedVideoAdFailed(adError);
                }
                logRewardEvent(unitId, "onRewardedVideoAdFailed");
                ApiClient.trackAd(unitId, "rv", scene, "ad_get_error", "", adError, null);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                LogUtils.d("ToponManager", "onRewardedVideoAdPlayStart: " + GsonUtils.toJson(buildAdReportParams(entity)));
                rewardVideoPlaying = true;
                // A missing or empty request id keeps the previous lastRewardRequestId.
                String requestId = getRequestId(entity);
                if (!TextUtils.isEmpty(requestId)) {
                    lastRewardRequestId = requestId;
                }
                if (listener != null) {
                    listener.onRewardedVideoAdPlayStart(entity);
                }
                logRewardEvent(unitId, "onRewardedVideoAdPlayStart");
                ApiClient.trackAd(unitId, "rv", scene, "ad_expose", getAdPlatformId(entity), buildAdReportParams(entity), null);
                // Idle at play start allows the optional delayed preload, or the close handler, to
                // start the next load. Whichever runs first sets the state to loading and stops
                // the other.
                rewardVideoStates.put(unitId, adStateIdle);
                if (DataHelper.getConfigs().aRvLoadOnPlayStart > 0) {
                    Handlers.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Integer state = rewardVideoStates.get(unitId);
                            if (state == null || state == adStateIdle) {
                                loadRewardVideo(unitId, ad);
                            }
                        }
                    }, DataHelper.getConfigs().aRvLoadOnPlayStartDelayMs);
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                LogUtils.d("ToponManager", "onRewardedVideoAdPlayEnd: " + GsonUtils.toJson(buildAdReportParams(entity)));
                logRewardEvent(unitId, "onRewardedVideoAdPlayEnd");
                if (listener != null) {
                    listener.onRewardedVideoAdPlayEnd(entity);
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                rewardVideoPlaying = false;
                rewardVideoStates.put(unitId, adStateIdle);
                LogUtils.e("ToponManager", "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
                if (listener != null) {
                    listener.onRewardedVideoAdPlayFailed(adError, entity);
                }
                logRewardEvent(unitId, "onRewardedVideoAdPlayFailed");
                ApiClient.trackAd(unitId, "rv", scene, "ad_release_error", getAdPlatformId(entity), adError, null);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                LogUtils.d("ToponManager", "onRewardedVideoAdClosed");
                rewardVideoPlaying = false;
                if (listener != null) {
                    listener.onRewardedVideoAdClosed(entity);
                }
                logRewardEvent(unitId, "onRewardedVideoAdClosed");
                ApiClient.trackAd(unitId, "rv", scene, "ad_close", getAdPlatformId(entity), buildAdReportParams(entity), null);
                // Reloads after close unless a preload is already loading.
                Integer state = rewardVideoStates.get(unitId);
                if (state == null || state == adStateIdle) {
                    loadRewardVideo(unitId, ad);
                }
            }

            @Override
            public void onReward(ATAdInfo entity) {
                LogUtils.d("ToponManager", "onReward: " + GsonUtils.toJson(buildAdReportParams(entity)));
                // The server report runs before the caller's onReward, but its result callback
                // arrives asynchronously, possibly after onReward.
                handleRewardResult(entity, scene, listener);
                if (listener != null) {
                    listener.onReward(entity);
                }
                logRewardEvent(unitId, "onReward");
            }


            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                LogUtils.d("ToponManager", "onRewardedVideoAdPlayClicked: " + GsonUtils.toJson(buildAdReportParams(entity)));
                rewardVideoClicked = true;
                if (listener != null) {
                    listener.onRewardedVideoAdPlayClicked(entity);
                }
                logRewardEvent(unitId, "onRewardedVideoAdPlayClicked");
                ApiClient.trackAd(unitId, "rv", scene, "ad_click", getAdPlatformId(entity), buildAdReportParams(entity), null);
            }
        });
        // The download callbacks only log; update events are ignored.
        ad.setAdDownloadListener(new ATAppDownloadListener() {
            @Override
            public void onDownloadStart(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.d("ToponManager", "onDownloadStart: totalBytes=" + totalBytes + ", fileName=" + fileName + ", appName=" + appName);
            }

            @Override
            public void onDownloadUpdate(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPause(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.d("ToponManager", "onDownloadPause: totalBytes=" + totalBytes + ", fileName=" + fileName + ", appName=" + appName);
            }

            @Override
            public void onDownloadFinish(ATAdInfo entity, long totalBytes, String fileName, String appName) {
                LogUtils.d("ToponManager", "onDownloadFinish: totalBytes=" + totalBytes + ", fileName=" + fileName + ", appName=" + appName);
            }

            @Override
            public void onDownloadFail(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.d("ToponManager", "onDownloadFail: totalBytes=" + totalBytes + ", fileName=" + fileName + ", appName=" + appName);
            }

            @Override
            public void onInstalled(ATAdInfo entity, String fileName, String appName) {
                LogUtils.d("ToponManager", "onInstalled: " + " fileName=" + fileName + ", appName=" + appName);
            }
        });

        // Reset before the ready check so that a failed attempt leaves rewardVideoPlaying false.
        rewardVideoPlaying = false;
        rewardVideoClicked = false;
        if (ad.isAdReady()) {
            //可以调用show(activity)显示广告
            rewardVideoPlaying = true;
            if (TextUtils.isEmpty(scene)) {
                ad.show(activity);
            } else {
                ad.show(activity, scene);
            }
            return true;
        } else {
            // A missing state entry counts as not loading here.
            Integer state = rewardVideoStates.get(unitId);
            if (state != adStateLoading) {
                loadRewardVideo(unitId, ad);
            }
        }
        // Reached only when the ad was not ready. The toast asks the user to wait while the video
        // loads.
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("视频加载中，请稍后");
        // 加载完成后再次尝试展示
        pendingRewardVideoRunnables.put(unitId, new Runnable() {
            @Override
            public void run() {
                showRewardVideo(activity, unitId, listener, scene);
            }
        });
        return false;
    }

    /**
     * Reports a granted reward to the server. Success tells the listener true and then reads the
     * risk fields; failure tells it false. A null adInfo skips both the report and the listener
     * result.
     */
    static void handleRewardResult(final ATAdInfo adInfo, final String scene, final RewardVideoListener listener) {
        if (adInfo == null) {
            return;
        }
        ApiClient.adDone(scene, "rv", getAdPlatformId(adInfo), buildAdReportParams(adInfo), new IDataBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                LogUtils.d("ToponManager", "AdDone: " + GsonUtils.toJson(data));
                if (listener != null) {
                    listener.onRewardedVideoResult(adInfo, scene, true);
                }
                if (data != null) {
                    try {
                        // r_l 风险等级，r_a 风险标识，r_a_d 风险弹窗内容
                        DataHelper.rskInfo = null;
                        if (data.has("r_a")) {
                            String r_a = data.get("r_a").getAsString();
                            if (!TextUtils.isEmpty(r_a)) {
                                RskInfo rskInfo = new RskInfo();
                                rskInfo.ra = r_a;
                                // An r_l value updates the user's risk level right away, which
                                // gates later shows: 3 or more blocks rewarded video, 4 or more
                                // blocks interstitials.
                                if (data.has("r_l")) {
                                    rskInfo.rl = data.get("r_l").getAsInt();
                                    if (DataHelper.getUser() != null) {
                                        DataHelper.getUser().setRisk_level(rskInfo.rl);
                                    }
                                }
                                if (data.has("r_a_d")) {
                                    JsonObject r_a_d = data.get("r_a_d").getAsJsonObject();
                                    if (r_a_d != null) {
                                        if (r_a_d.has("content")) {
                                            rskInfo.raContent = r_a_d.get("content").getAsString();
                                        }
                                        if (r_a_d.has("title")) {
                                            rskInfo.raTitle = r_a_d.get("title").getAsString();
                                        }
                                    }
                                }
                                // Published only after all fields are read. A parse exception,
                                // which is swallowed, leaves rskInfo null even if the risk level
                                // was already updated.
                                DataHelper.rskInfo = rskInfo;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code, String msg) {
                if (listener != null) {
                    listener.onRewardedVideoResult(adInfo, scene, false);
                }
            }
        });
    }

    /**
     * Sends one lc_rv event whose single parameter is keyed by the unit id, with the callback name
     * as its value.
     */
    static void logRewardEvent(String label, String value) {
        Map<String, String> param = new HashMap<>();
        param.put(label, value);
        Analytics.logEvent(AppContext.get(), "lc_rv", param);
    }

    /**
     * Same shape as logRewardEvent, under the lc_int event name.
     */
    static void logInterstitialEvent(String label, String value) {
        Map<String, String> param = new HashMap<>();
        param.put(label, value);
        Analytics.logEvent(AppContext.get(), "lc_int", param);
    }

    /**
     * Priority is the non-empty preference value, then the non-empty resource, then defValue. An
     * exception is swallowed and the value reached so far is returned, which may be null.
     */
    public static String resolveConfigString(String key, int resId, String defValue) {
        Context context = AppContext.get();
        String str = null;
        try {
            if (!TextUtils.isEmpty(key)) {
                str = DataHelper.prefs.getString(key);
            }
            if (TextUtils.isEmpty(str)) {
                str = context.getResources().getString(resId);
            }
            if (TextUtils.isEmpty(str)) {
                str = defValue;
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Converts the SDK firm id into the string platform code used in server reports. For example,
     * 15 and 46 both give "1", 8 gives "3", a null info gives "", and any unlisted id gives
     * "1002".
     */
    public static String getAdPlatformId(ATAdInfo info) {
        if (info == null) {
            return "";
        }
        if (info.getNetworkFirmId() == 8) {
            return "3";
        } else if (info.getNetworkFirmId() == 15) {
            return "1";
        } else if (info.getNetworkFirmId() == 46) {
            return "1";
        } else if (info.getNetworkFirmId() == 28) {
            return "7";
        } else if (info.getNetworkFirmId() == 51) {
            return "9";
        } else if (info.getNetworkFirmId() == 6) {
            return "4";
        } else if (info.getNetworkFirmId() == 100243) {
            return "1001";
        } else {
            return "1002";
        }
    }

    /**
     * Builds the map sent with ad events: platform code, network placement id, eCPM times 100 as
     * "v", and the request id when present. A null info gives an empty map.
     */
    public static Map<String, Object> buildAdReportParams(ATAdInfo info) {
        Map<String, Object> params = new HashMap();
        if (info != null) {
            params.put("adNetworkPlatformId", getAdPlatformId(info));
            params.put("adNetworkRitId", info.getNetworkPlacementId());
            // Truncated toward zero. For example, eCPM 12.345 becomes 1234.
            params.put("v", (int) (info.getEcpm() * 100));
            // For firm id 46, a non-null network_unit_id from the ext map replaces the placement
            // id.
            if (info.getNetworkFirmId() == 46) {
                if(info.getExtInfoMap() != null && info.getExtInfoMap().containsKey("network_unit_id") && info.getExtInfoMap().get("network_unit_id") != null) {
                    params.put("adNetworkRitId", info.getExtInfoMap().get("network_unit_id").toString());
                }
            }

            String requestId = getRequestId(info);
            if(!TextUtils.isEmpty(requestId)){
                params.put("request_id",requestId);
            }
        }
        return params;
    }

    /**
     * Returns the ext map's request_id as a string, or "" when the info, the map, the key or its
     * value is missing or empty.
     */
    public static String getRequestId(ATAdInfo info){
        String requestId = "";
        if(info != null && info.getExtInfoMap() != null && info.getExtInfoMap().containsKey("request_id") && info.getExtInfoMap().get("request_id") != null && !TextUtils.isEmpty(info.getExtInfoMap().get("request_id").toString())){
            requestId = info.getExtInfoMap().get("request_id").toString();
        }
        return requestId;
    }

    /**
     * Same scaling as "v" in buildAdReportParams. For example, 0.999 gives 99, and a null info
     * gives 0.
     */
    public static int getEcpmCents(ATAdInfo atTopAdInfo) {
        return atTopAdInfo != null ? (int) (atTopAdInfo.getEcpm() * 100) : 0;
    }

    /**
     * A separate integer mapping from getAdPlatformId's strings. For example, 8 gives 2 here but
     * "3" there, and unlisted ids, including 46, give -1.
     */
    public static int getPlatformCode(int networkFirmId) {
        if (networkFirmId == 8) {
            return 2;
        } else if (networkFirmId == 15) {
            return 1;
        } else if (networkFirmId == 28) {
            return 3;
        } else if (networkFirmId == 51) {
            return 4;
        } else if (networkFirmId == 6) {
            return 5;
        } else {
            return -1;
        }
    }
}
