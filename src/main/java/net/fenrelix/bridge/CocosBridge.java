/*
 * Links the Cocos JavaScript game to the Android host in both directions. The game sends JSON text
 * to nativeFunc; NativeRunnable parses it on the UI thread and dispatches on its "func" field to
 * ad display, login, device and config queries, analytics, toasts, the clipboard and dialogs.
 * Replies go back through jsCallback, which serializes a BridgeModel and evaluates
 * __TG_CALLBACK_<id> on the GL thread. Events that start on the native side go through jsCallGame
 * to __TG_NATIVE_CALL. init must run first, because every path dereferences the static
 * gameActivity and rootLayout. The three ad paths share the same rate-limit scheme: static
 * per-process counters plus per-day counts and timestamps kept in DataHelper.prefs.
 */
package net.fenrelix.bridge;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.zenbedex.captchalib.FMCaptchaCallBack;

import com.anythink.core.api.ATAdInfo;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fenrelix.answer.AppHelper;
import net.fenrelix.answer.BaseApplication;
import net.fenrelix.answer.ui.DialogHelper;
import net.fenrelix.answer.ui.GameActivity;
import net.fenrelix.answer.ui.LoginDialog;
import net.fenrelix.answer.ui.QuestionnaireDialog;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.ads.RewardVideoListener;
import net.fenrelix.luckycalendar.ads.SimpleInterstitialListener;
import net.fenrelix.luckycalendar.ads.ToponAdView;
import net.fenrelix.luckycalendar.ads.TopOnManager;
import net.fenrelix.luckycalendar.api.ApiClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.data.AppFlags;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.data.WechatHelper;
import net.fenrelix.luckycalendar.support.Analytics;
import net.fenrelix.luckycalendar.ui.WebActivity;
import net.fenrelix.tgwebview.helper.DateUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CocosBridge {

    /**
     * Assigned only in the loginWx branch of NativeRunnable. Each new loginWx request overwrites
     * it. A value of 0 means that request carried no callback id.
     */
    public static int wxLoginCallback = 0; // 等待登录回调的ID

    /**
     * Stays null until init runs. Every jsCallback, jsCallGame, nativeFunc and ad call posts
     * through it, so a call made before init fails with a NullPointerException.
     */
    static GameActivity gameActivity;
    /**
     * The container for native ad views. hideNative() and the adShowNative, adHideNative,
     * adShowBanner and adHideBanner branches all work on this instance, not on a caller-supplied
     * layout.
     */
    static FrameLayout rootLayout;
    /**
     * Points at the most recently added native ad view. hideNative resets it to null even when
     * several ad views were removed.
     */
    static ToponAdView nativeAdView;

    /**
     * These per-process counts grow only on a counted ad show and restart at 0 with the process.
     * They are compared with the ...ShowLimitSkipTimesStartup configs, so the first N counted
     * shows in a session are never held back by the interval limit.
     */
    static int rewardedVideoShowCount = 0;
    static int interstitialShowCount = 0;
    static int fullScreenShowCount = 0;


    /**
     * Must be called once the activity and its ad container exist, and before the game can reach
     * nativeFunc.
     */
    public static void init(GameActivity activity, FrameLayout layout) {
        gameActivity = activity;
        rootLayout = layout;
    }

    public static String getToken() {
        return DataHelper.getToken();
    }

    /**
     * Builds a fresh map on each call from whatever DataHelper holds at that moment. Gson later
     * turns it into JSON for the getDeviceInfo reply. The key imei_sub carries DataHelper.imsi.
     * The audit flag is sent as 1 or 0, not as a boolean.
     */
    public static Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        // app info
        info.put("isFirstOpen", DataHelper.firstOpen);
        info.put("installTimeMs", DataHelper.firstInstallTime);
        info.put("oaid", DataHelper.oaid);
        // device info
        info.put("imei", DataHelper.imei);
        info.put("imei_sub", DataHelper.imsi);
        info.put("device_id", DataHelper.androidId);
        info.put("device_name", DataHelper.deviceName);
        info.put("device_model", DataHelper.deviceModel);
        info.put("os_version", DataHelper.osVersion);
        info.put("rom_name", DataHelper.romName);
        info.put("screen_size", DataHelper.screenSize);
        info.put("network_state", DataHelper.networkState);
        info.put("city_code", DataHelper.cityCode);
        info.put("longitude", DataHelper.lon);
        info.put("latitude", DataHelper.lat);
        // other info
        info.put("app_id", DataHelper.appId);
        info.put("app_name", DataHelper.appName);
        info.put("app_version", DataHelper.appVersion);
        info.put("pkg", DataHelper.packageName);
        info.put("sc", DataHelper.channelCode);
        info.put("sc2", DataHelper.installChannel);
        info.put("is_audit", DataHelper.getConfigs().isAudit() ? 1 : 0);
        return info;
    }

    public static boolean isNetworkConnected() {
        return NetworkUtils.isConnected();
    }

    /**
     * An id of 0 or less means the JS caller asked for no reply, so nothing is serialized or
     * posted. The JSON is built on the calling thread, but the script is evaluated on the GL
     * thread, where Cocos runs its JavaScript engine.
     */
    public static final void jsCallback(int callbackId, BridgeModel data) {
        if (callbackId <= 0) return;
        String json = data.toJson();
        gameActivity.runOnGLThread(new CallbackRunnable(callbackId, json));
    }

    /**
     * Sends a native-initiated message that has no callback id. The JSON is handed to
     * CallGameRunnable unchanged.
     */
    public static final void jsCallGame(String json) {
        gameActivity.runOnGLThread(new CallGameRunnable(json));
    }

    /**
     * Entry point that the JS side calls. It moves to the UI thread because the handlers create
     * views, dialogs, toasts and ad displays.
     */
    public static final void nativeFunc(String json) {
        gameActivity.runOnUiThread(new NativeRunnable(json));
    }

    /**
     * A null unitId returns at once and never answers callbackId. An empty one selects the default
     * interstitial unit. Callback codes: 1 "ok" on show and 1 "close" on close, so one request can
     * be answered twice, -1 on load failure or when blocked, and -2 on a video error.
     */
    private static final void showInterstitialAd(String unitId, String scenario, int callbackId) {
        if (unitId == null) return;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String finalUnit = TextUtils.isEmpty(unitId) ? TopOnManager.intUnit : unitId;

                // On the channel that isTtChannel reports, or in audit mode, interstitials are
                // refused outright with -1, before any rate-limit check.
                if (DataHelper.isTtChannel() || DataHelper.getConfigs().isAudit()) {
                    jsCallback(callbackId, BridgeModel.instance(-1, "ad failed", null));
                    return;
                }

                // The interval limit applies only when aIntShowCheckTT is 0 or
                // isInterstitialNextTt returns true for this unit. Otherwise the ad is shown
                // without checking history.
                if (DataHelper.getConfigs().aIntShowCheckTT == 0 || TopOnManager.isInterstitialNextTt(finalUnit)) {
                    // 判断时间间隔和次数
                    long lastTime = DataHelper.prefs.getLong("key_int_last_time", 0L);
                    // When the last counted show was not today, the daily count is reset before it
                    // is read, so the daily allowance starts again each day.
                    if (!DateUtils.isToday(lastTime)) {
                        // 清除次数
                        DataHelper.prefs.put("key_int_today_count", 0);
                    }
                    int count = DataHelper.prefs.getInt("key_int_today_count", 0);
                    // All three conditions must hold to block a show. Example: with startup skip
                    // 2, daily skip 5 and limit 60000 ms, a request made 30 s after the last show
                    // is refused once this session has counted 2 shows and today has counted 5. If
                    // either count is lower, the request goes through.
                    if (interstitialShowCount >= DataHelper.getConfigs().aIntShowLimitSkipTimesStartup
                            && count >= DataHelper.getConfigs().aIntShowLimitSkipTimes
                            && lastTime > System.currentTimeMillis() - DataHelper.getConfigs().aIntShowLimitMs) {
                        LogUtils.a(new Object[]{"CocosBridge", "插屏时间相隔太短，忽略: " + (System.currentTimeMillis() - lastTime)});
                        jsCallback(callbackId, BridgeModel.instance(-1, "ad failed", null));
                        return;
                    }
                }

                // The history is updated only on a successful show, never on a request, so failed
                // loads do not use up the allowance.
                TopOnManager.showInterstitialAd(gameActivity, finalUnit, true, new SimpleInterstitialListener() {

                    @Override
                    public void onInterstitialAdShow(ATAdInfo entity) {
                        super.onInterstitialAdShow(entity);
                        // A show is counted only when the check flag is 0 or the ad info reports
                        // platform id "1". Shows from any other platform leave the counters, the
                        // timestamp and the session count unchanged.
                        if (DataHelper.getConfigs().aIntShowCheckTT == 0
                                || "1".equalsIgnoreCase(TopOnManager.getAdPlatformId(entity))) {
                            DataHelper.prefs.put("key_int_last_time", System.currentTimeMillis());
                            DataHelper.prefs.put("key_int_today_count", DataHelper.prefs.getInt("key_int_today_count", 0) + 1);
                            interstitialShowCount++;
                        }
                        // 回调成功
                        jsCallback(callbackId, BridgeModel.instance(1, "ok", null));
                    }

                    @Override
                    public void onInterstitialAdLoadFail(com.anythink.core.api.AdError adError) {
                        super.onInterstitialAdLoadFail(adError);
                        // 回调失败
                        jsCallback(callbackId, BridgeModel.instance(-1, "ad failed", null));
                    }

                    @Override
                    public void onInterstitialAdVideoError(com.anythink.core.api.AdError adError) {
                        super.onInterstitialAdVideoError(adError);
                        jsCallback(callbackId, BridgeModel.instance(-2, "play failed", null));
                    }

                    @Override
                    public void onInterstitialAdClose(ATAdInfo entity) {
                        super.onInterstitialAdClose(entity);
                        jsCallback(callbackId, BridgeModel.instance(1, "close", null));
                    }
                }, scenario);
            }
        });
    }

    /**
     * Works the same way as showInterstitialAd but uses the full-screen unit, the aFull* configs
     * and the key_full_* preferences. force=true skips the interval limit but not the risk-notice
     * gate.
     */
    private static final void showFullScreenAd(String unitId, String scenario, int callbackId, boolean force) {
        if (unitId == null) return;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String finalUnit = TextUtils.isEmpty(unitId) ? TopOnManager.intFullscreenUnit : unitId;

                // When the user's risk level is 4 or more and the risk action is "notice", the ad
                // is refused with -1 and the configured notice dialog is shown instead. This check
                // runs even when force is set.
                if (DataHelper.getUser() != null && DataHelper.getUser().getRisk_level() >= 4
                        && DataHelper.rskInfo != null && "notice".equalsIgnoreCase(DataHelper.rskInfo.ra)) {
                    gameActivity.showNoticeDialog(DataHelper.rskInfo.raTitle, DataHelper.rskInfo.raContent,
                            () -> {
                                return true;
                            });
                    jsCallback(callbackId, BridgeModel.instance(-1, "ad failed", null));
                    return;
                }

                // The limit check runs only when force is false and either aFullShowCheckTT is 0
                // or isInterstitialNextTt returns true for the full-screen unit.
                if (!force && (DataHelper.getConfigs().aFullShowCheckTT == 0 || TopOnManager.isInterstitialNextTt(finalUnit))) {
                    // 判断时间间隔和次数
                    long lastTime = DataHelper.prefs.getLong("key_full_last_time", 0L);
                    if (!DateUtils.isToday(lastTime)) {
                        // 清除次数
                        DataHelper.prefs.put("key_full_today_count", 0);
                    }
                    int count = DataHelper.prefs.getInt("key_full_today_count", 0);
                    // Example: with startup skip 0, daily skip 0 and limit 120000 ms, every
                    // non-forced request within 2 minutes of the last counted show is refused with
                    // -1.
                    if (fullScreenShowCount >= DataHelper.getConfigs().aFullShowLimitSkipTimesStartup
                            && count >= DataHelper.getConfigs().aFullShowLimitSkipTimes
                            && lastTime > System.currentTimeMillis() - DataHelper.getConfigs().aFullShowLimitMs) {
                        LogUtils.a(new Object[]{"CocosBridge", "全屏时间相隔太短，忽略: " + (System.currentTimeMillis() - lastTime)});
                        jsCallback(callbackId, BridgeModel.instance(-1, "ad failed", null));
                        return;
                    }
                }

                TopOnManager.showInterstitialAd(gameActivity, finalUnit, true, new SimpleInterstitialListener() {

                    @Override
                    public void onInterstitialAdShow(ATAdInfo entity) {
                        super.onInterstitialAdShow(entity);
                        // The counting rule matches the interstitial path. Only shows with check
                        // flag 0 or platform id "1" advance the key_full_* history and
                        // fullScreenShowCount.
                        if (DataHelper.getConfigs().aFullShowCheckTT == 0
                                || "1".equalsIgnoreCase(TopOnManager.getAdPlatformId(entity))) {
                            DataHelper.prefs.put("key_full_last_time", System.currentTimeMillis());
                            DataHelper.prefs.put("key_full_today_count", DataHelper.prefs.getInt("key_full_today_count", 0) + 1);
                            fullScreenShowCount++;
                        }
                        // 回调成功
                        jsCallback(callbackId, BridgeModel.instance(1, "ok", null));
                    }

                    @Override
                    public void onInterstitialAdLoadFail(com.anythink.core.api.AdError adError) {
                        super.onInterstitialAdLoadFail(adError);
                        // 回调失败
                        jsCallback(callbackId, BridgeModel.instance(-1, "ad failed", null));
                    }

                    @Override
                    public void onInterstitialAdVideoError(com.anythink.core.api.AdError adError) {
                        super.onInterstitialAdVideoError(adError);
                        jsCallback(callbackId, BridgeModel.instance(-2, "play failed", null));
                    }

                    @Override
                    public void onInterstitialAdClose(ATAdInfo entity) {
                        super.onInterstitialAdClose(entity);
                        jsCallback(callbackId, BridgeModel.instance(1, "close", null));
                    }
                }, scenario);
            }
        });
    }

    /**
     * Applies the server's risk action before a rewarded video. "captcha" requires a passed
     * captcha and "notice" requires the user to confirm a notice. Any other action, or no risk
     * info at all, goes straight to showRewardedVideo. All of these paths run on the UI thread.
     */
    private static final void showRewardedVideoChecked(String unitId, String scenario, int callbackId) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DataHelper.rskInfo != null) {
                    if ("captcha".equalsIgnoreCase(DataHelper.rskInfo.ra)) {
                        // 验证码
                        gameActivity.showCaptcha(false, new FMCaptchaCallBack() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onSuccess(String s) {
                                LogUtils.a(new Object[]{"CocosBridge", "showCaptcha onSuccess: " + s});
                                // 重新尝试展示激励视频
                                showRewardedVideo(unitId, scenario, callbackId);
                                if (DataHelper.rskInfo != null) {
                                    DataHelper.rskInfo.ra = "";
                                }
                                // Reports the captcha token under the "ad_rv" scene without
                                // waiting for the result. Both the success and failure results are
                                // ignored, so a failed verification does not cancel the video
                                // already requested.
                                ApiClient.verifyCaptcha("ad_rv", s, new IDataBack<Object>() {
                                    @Override
                                    public void onFailure(Throwable throwable, int i, String s) { }

                                    @Override
                                    public void onSuccess(Object o) { }
                                });
                            }

                            @Override
                            public void onFailed(int i, String s) {
                                LogUtils.a(new Object[]{"CocosBridge", "showCaptcha onFailed: " + s});
                                // 回调失败
                                jsCallback(callbackId, BridgeModel.instance(-1, "ad failed", null));
                            }
                        });
                    } else if ("notice".equalsIgnoreCase(DataHelper.rskInfo.ra)) {
                        // 公告
                        gameActivity.showNoticeDialog(DataHelper.rskInfo.raTitle, DataHelper.rskInfo.raContent,
                                new DialogHelper.ConfirmListener() {
                                    @Override
                                    public boolean onConfirm() {
                                        // Once the user confirms the notice, a risk level of 3 or
                                        // more ends the request with -1. Lower levels retry the
                                        // video.
                                        if (DataHelper.getUser() != null && DataHelper.getUser().getRisk_level() >= 3) {
                                            // 不再尝试
                                            jsCallback(callbackId, BridgeModel.instance(-1, "ad failed", null));
                                            return true;
                                        }
                                        // 重新尝试展示激励视频
                                        showRewardedVideo(unitId, scenario, callbackId);
                                        return true;
                                    }

                                });
                    } else {
                        showRewardedVideo(unitId, scenario, callbackId);
                    }
                } else {
                    showRewardedVideo(unitId, scenario, callbackId);
                }
            }
        });
    }

    /**
     * Unlike the other ad paths, this method does not switch threads itself, so its callers
     * already run on the UI thread: the runnable, the dialogs and the countdown. An empty unitId
     * selects the default rewarded unit.
     */
    static void showRewardedVideo(String unitId, String scenario, int callbackId) {
        final String finalUnit = TextUtils.isEmpty(unitId) ? TopOnManager.rewardVideoUnit : unitId;

        LogUtils.a(new Object[]{"CocosBridge",
                (DataHelper.getConfigs().aRvShowCheckTT == 0),
                TopOnManager.isRewardVideoNextTt(finalUnit),
                DataHelper.prefs.getInt("key_rv_today_count", 0)});

        // Uses the same three-condition limit as the other ads, with the aRv* configs and the
        // key_rv_* preferences. The difference is that a blocked request waits instead of failing.
        if (DataHelper.getConfigs().aRvShowCheckTT == 0 || TopOnManager.isRewardVideoNextTt(finalUnit)) {
            // 判断时间间隔和次数
            long lastTime = DataHelper.prefs.getLong("key_rv_last_time", 0L);
            if (!DateUtils.isToday(lastTime)) {
                // 清除次数
                DataHelper.prefs.put("key_rv_today_count", 0);
            }
            int count = DataHelper.prefs.getInt("key_rv_today_count", 0);
            if (rewardedVideoShowCount >= DataHelper.getConfigs().aRvShowLimitSkipTimesStartup
                    && count >= DataHelper.getConfigs().aRvShowLimitSkipTimes
                    && lastTime > System.currentTimeMillis() - DataHelper.getConfigs().aRvShowLimitMs) {
                // 太短，需要等待
                int waitSec = (int) ((DataHelper.getConfigs().aRvShowLimitMs - (System.currentTimeMillis() - lastTime)) / 1000L) + 2;
                LogUtils.a(new Object[]{"CocosBridge", "激励视频时间相隔太短，提示等待: " + waitSec});
                // After the countdown the whole check runs again, and no reply is sent while
                // waiting. If the interval has still not passed, another countdown follows.
                gameActivity.showCountdownDialog(Math.max(waitSec, 3), new Runnable(){
                    @Override
                    public void run() {
                        // 重新尝试展示激励视频
                        showRewardedVideo(unitId, scenario, callbackId);
                    }
                });
                return;
            }
        }
        final int finalCallbackId = callbackId;
        // The four fields belong to this one listener, so each request tracks its own state.
        // rewardResult is -1 until the upload result arrives, then 0 or 1. closed and callbackSent
        // work together so the reply is sent after the ad closes, whichever of the close and
        // result events comes first.
        TopOnManager.showRewardVideo(gameActivity, finalUnit, new RewardVideoListener() {
            int rewardResult = -1;
            boolean rewarded = false;
            boolean callbackSent = false;
            boolean closed = false;

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                super.onRewardedVideoAdPlayStart(entity);
                // The show is counted when playback starts, not at reward or close, so a video
                // that is abandoned part-way still uses up the allowance.
                if (DataHelper.getConfigs().aRvShowCheckTT == 0
                        || "1".equalsIgnoreCase(TopOnManager.getAdPlatformId(entity))) {
                    DataHelper.prefs.put("key_rv_last_time", System.currentTimeMillis());
                    DataHelper.prefs.put("key_rv_today_count", DataHelper.prefs.getInt("key_rv_today_count", 0) + 1);
                    rewardedVideoShowCount++;
                }
            }

            @Override
            public void onReward(ATAdInfo entity) {
                super.onReward(entity);
                rewarded = true;
            }

            @Override
            public void onRewardedVideoResult(ATAdInfo entity, String scene, boolean rewardUploaded) {
                super.onRewardedVideoResult(entity, scene, rewardUploaded);
                LogUtils.a(new Object[]{"CocosBridge", "runOnUiShowRv.onRewardUploaded...." });
                // When the result arrives after the close, this is the only place that replies: 1
                // if the reward was uploaded, otherwise the fail model. When it arrives before the
                // close, it only records the result.
                rewardResult = rewardUploaded ? 1 : 0;
                if (closed && !callbackSent) {
                    jsCallback(finalCallbackId, rewardUploaded ? BridgeModel.ok(null) : BridgeModel.fail());
                    callbackSent = true;
                }
            }

            @Override
            public void onRewardedVideoAdFailed(com.anythink.core.api.AdError errorCode) {
                super.onRewardedVideoAdFailed(errorCode);
                // Load and play failures answer at once with -1 or -2 and also show a toast to the
                // user, independently of the close-time logic.
                jsCallback(finalCallbackId, BridgeModel.instance(-1, "ad failed", null));
                ToastUtils.showShort("加载视频失败，请稍后重试[-1]");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(com.anythink.core.api.AdError errorCode, ATAdInfo entity) {
                super.onRewardedVideoAdPlayFailed(errorCode, entity);
                jsCallback(finalCallbackId, BridgeModel.instance(-2, "play failed", null));
                ToastUtils.showShort("加载视频失败，请稍后重试[-2]");
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                super.onRewardedVideoAdClosed(entity);
                LogUtils.a(new Object[]{"CocosBridge", "runOnUiShowRv.onRewardedVideoAdClosed...." + rewardResult});
                closed = true;
                // If the ad was closed without a reward, the reply is 0 "failed". If a reward was
                // earned and the upload result is known, the reply is 1 or 0. If the result is
                // still -1, nothing is sent here and onRewardedVideoResult answers when the result
                // arrives.
                if (rewarded) {
                    if (rewardResult >= 0) {
                        if (rewardResult > 0)
                            jsCallback(finalCallbackId, BridgeModel.instance(1, "ok", null));
                        else
                            jsCallback(finalCallbackId, BridgeModel.instance(0, "failed", null));
                        callbackSent = true;
                    }
                } else {
                    jsCallback(finalCallbackId, BridgeModel.instance(0, "failed", null));
                    callbackSent = true;
                }
            }
        }, scenario);
    }

    /**
     * Refused silently on the isTtChannel channel, in audit mode, or when the config flag for the
     * requested size is 0 or less. The size is big unless smallMode is above 0. No callback is
     * ever sent. Each call adds another ToponAdView without removing earlier ones, so repeated
     * calls stack views.
     */
    public static final void showNative(FrameLayout rootLayout, int y, boolean animate, int smallMode) {
        LogUtils.a(new Object[] { "CocosBridge", "showNative: y=" + y + ", animate=" + animate });
        if (DataHelper.isTtChannel()) return;
        if (DataHelper.getConfigs().isAudit()) return;
        if (smallMode > 0) {
            if (DataHelper.getConfigs().aNativeShowSmall <= 0) {
                // 不允许显示
                return;
            }
        } else {
            if (DataHelper.getConfigs().aNativeShowBig <= 0) {
                // 不允许显示
                return;
            }
        }
        ToponAdView adView = new ToponAdView(rootLayout.getContext());
        adView.setAutoShow(true);
        adView.setShowMask(true);
        adView.setBackgroundColor(Color.WHITE);
        // The container is made visible before the view is added, because hideNative sets it to
        // GONE once it is empty.
        rootLayout.setVisibility(View.VISIBLE);
        if (smallMode > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.leftMargin = 0;
            params.bottomMargin = 0;
            rootLayout.addView(adView, params);
            adView.setPlacementId(TopOnManager.nativeSmallUnit, true);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.leftMargin = 0;
            params.bottomMargin = 0;
            // The big layout pins the width to the screen width in pixels instead of relying on
            // MATCH_PARENT.
            params.width = ScreenUtils.getScreenWidth();
            rootLayout.addView(adView, params);
            adView.setPlacementId(TopOnManager.nativeBigUnit, true);
        }
        nativeAdView = adView;
    }

    public static final void hideNative() {
        hideNative(rootLayout);
    }

    /**
     * Matching children are collected first and removed afterwards. Removing them inside the index
     * loop would shift the later indices and skip some views. The container is hidden only if no
     * other children remain.
     */
    public static final void hideNative(FrameLayout rootLayout) {
        int cnt = rootLayout.getChildCount();
        View child;
        List<View> removeViews = new ArrayList<>();
        for (int i = 0; i < cnt; i++) {
            child = rootLayout.getChildAt(i);
            if (child instanceof ToponAdView) {
                removeViews.add(child);
            }
        }
        for (View child1 : removeViews) {
            rootLayout.removeView(child1);
        }
        if (rootLayout.getChildCount() == 0) {
            rootLayout.setVisibility(View.GONE);
        }
        nativeAdView = null;
    }

    public static final void showBanner(FrameLayout rootLayout) {
        if (DataHelper.getConfigs().isAudit()) return;
    }

    public static final void hideBanner(FrameLayout rootLayout) {
        int cnt = rootLayout.getChildCount();
        View child;
        List<View> removeViews = new ArrayList<>();
        for (int i = 0; i < cnt; i++) {
            child = rootLayout.getChildAt(i);
        }
        for (View child1 : removeViews) {
            rootLayout.removeView(child1);
        }
        // Hides the container only when it has no children left, the same way hideNative does.
        if (rootLayout.getChildCount() == 0) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends key to the group-join deep link. A false result from ActivityUtils.startActivity is
     * turned into an exception, so both "no app can handle it" and a launch error take the same
     * fallback. The fallback copies groupId to the clipboard when it is not empty and returns
     * false.
     */
    public static boolean joinQQGroup(String groupId, String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key)
        );
        try {
            if (!ActivityUtils.startActivity(intent)) throw new android.content.ActivityNotFoundException(groupId);
            return true;
        } catch (Exception e) {
            if (!TextUtils.isEmpty(groupId)) {
                try {
                    ClipboardUtils.copyText(groupId);
                    ToastUtils.showShort("QQ群号已复制，请前往添加");
                } catch (Exception e1) { }
            }
            return false;
        }
    }

    /**
     * Native-to-game notifications are all JSON maps with a func name and fields, sent through
     * jsCallGame for the game's __TG_NATIVE_CALL handler to dispatch.
     */
    public static final void jsCallSplashLoaded() {
        Map<String, Object> data = new HashMap<>();
        data.put("func", "splashLoaded ");
        data.put("loaded", 1);
        jsCallGame(GsonUtils.toJson(data));
    }

    public static final void jsCallNetworkChanged(boolean connected, boolean wifi) {
        Map<String, Object> data = new HashMap<>();
        data.put("func", "networkChanged ");
        // Booleans are sent as 1 or 0, the same encoding the other replies use.
        data.put("isConnected", connected ? 1 : 0);
        data.put("isWifi", wifi ? 1 : 0);
        jsCallGame(GsonUtils.toJson(data));
    }

    public static final void jsCallOnBackPressed() {
        Map<String, Object> data = new HashMap<>();
        data.put("func", "onBackPressed ");
        jsCallGame(GsonUtils.toJson(data));
    }

    public static final void jsCallJumpToPage(String page) {
        Map<String, Object> data = new HashMap<>();
        data.put("func", "jumpToPage ");
        data.put("page", page);
        jsCallGame(GsonUtils.toJson(data));
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String text) {
        // Both runnables wrap the result in single quotes, so a null input becomes the text null
        // inside the quotes through string concatenation.
        if (text == null) return null;
        // The backslash must be replaced first. Otherwise the backslashes added for quotes and
        // newlines would be doubled again. Example: a'b becomes a\'b. U+2028 and U+2029 count as
        // line terminators in JavaScript source, so left raw they would end the literal.
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }


    /**
     * Evaluates __TG_CALLBACK_<id>('<json>') on the GL thread. Example: id 7 with body {"code":1}
     * runs __TG_CALLBACK_7('{"code":1}'), so the game must have defined a global function with
     * that exact name before the reply arrives.
     */
    public static final class CallbackRunnable implements Runnable {

        String callbackBody;
        int callbackId;

        public CallbackRunnable(int callbackId, String callbackBody) {
            this.callbackBody = callbackBody;
            this.callbackId = callbackId;
        }

        @Override
        public final void run() {
            LogUtils.a(new Object[] { "CocosBridge.CallbackRunnable", callbackId + ": " + callbackBody });
            Cocos2dxJavascriptJavaBridge.evalString("__TG_CALLBACK_" + callbackId +  "('" + escapeJsString(callbackBody) + "')");
        }
    }

    /**
     * Evaluates __TG_NATIVE_CALL('<json>') for messages with no callback id. The JSON arrives as a
     * string, and the game parses it itself.
     */
    public static final class CallGameRunnable implements Runnable {

        String script;

        CallGameRunnable(String script) {
            this.script = script;
        }

        @Override
        public final void run() {
            LogUtils.a(new Object[] { "CocosBridge.CallGameRunnable", script });
            Cocos2dxJavascriptJavaBridge.evalString("__TG_NATIVE_CALL('" + escapeJsString(script) + "')");
        }
    }

    /**
     * Expects a JSON object with a string "func", an optional integer "callback" and the fields
     * that func needs. A missing "func", a required field that is absent or has the wrong type, or
     * a handler that throws all end in the catch below, and the game gets no reply. An unknown
     * func name is ignored, also without a reply.
     */
    public static final class NativeRunnable implements Runnable {

        String message;

        NativeRunnable(String message) {
            this.message = message;
        }

        @Override
        public final void run() {
            try {
                LogUtils.a(new Object[] { "CocosBridge.NativeRunnable", this.message });
                JsonObject data = GsonUtils.fromJson(this.message, JsonObject.class);
                String func = data.get("func").getAsString();
                if (!TextUtils.isEmpty(func)) {
                    JsonElement elementCallback = data.get("callback");
                    // A missing callback becomes 0, which jsCallback treats as "no reply wanted".
                    int callbackId = elementCallback != null ? elementCallback.getAsInt() : 0;
                    if ("loginWx".equalsIgnoreCase(func)) {
                        // The callback id is stored rather than answered here. When isTtChannel is
                        // true and need_wx_login is 0, a LoginDialog is shown instead of starting
                        // the WeChat login request.
                        wxLoginCallback = callbackId;
                        if (DataHelper.isTtChannel() && DataHelper.getConfigs().need_wx_login == 0) {
                            new LoginDialog(gameActivity).show();
                            return;
                        }
                        WechatHelper.sendLoginRequest();
                    } else if ("getToken".equalsIgnoreCase(func)) {
                        jsCallback(callbackId, BridgeModel.ok(getToken()));
                    } else if ("getUserInfo".equalsIgnoreCase(func)) {
                        jsCallback(callbackId, BridgeModel.ok(DataHelper.getUser()));
                    } else if ("getServerConfig".equalsIgnoreCase(func)) {
                        Map<String, Object> serverConfig = new HashMap<>();
                        AppHelper helper = BaseApplication.instance.getAppHelper();
                        int env = DataHelper.getCurEnv(AppFlags.current);
                        // Environment 2 selects the test endpoint, 1 selects the preview endpoint,
                        // and any other value selects the default endpoint.
                        if (env == 2) {
                            serverConfig.put("endpoint", helper.getTestEndpoint());
                        } else if (env == 1) {
                            serverConfig.put("endpoint", helper.getPreviewEndpoint());
                        } else {
                            serverConfig.put("endpoint", helper.getDefaultEndpoint());
                        }
                        serverConfig.put("app_id", helper.getAppId());
                        serverConfig.put("app_name", BaseApplication.instance.getResources().getString(R.string.app_name));
                        jsCallback(callbackId, BridgeModel.ok(serverConfig));
                    } else if ("getDeviceInfo".equalsIgnoreCase(func)) {
                        jsCallback(callbackId, BridgeModel.ok(getDeviceInfo()));
                    } else if ("adShowNative".equalsIgnoreCase(func)) {
                        // Defaults are y=0, smallMode=0 (the big layout) and animate=1. The
                        // adShowNative, adHideNative, adShowBanner and adHideBanner branches never
                        // reply.
                        int y = 0;
                        if (data.has("y")) y = data.get("y").getAsInt();
                        int smallMode = 0;
                        if (data.has("smallMode")) smallMode = data.get("smallMode").getAsInt();
                        int animate = 1;
                        if (data.has("animate")) animate = data.get("animate").getAsInt();
                        showNative(rootLayout, y, animate > 0, smallMode);
                    } else if ("adHideNative".equalsIgnoreCase(func)) {
                        hideNative(rootLayout);
                    } else if ("adShowBanner".equalsIgnoreCase(func)) {
                        showBanner(rootLayout);
                    } else if ("adHideBanner".equalsIgnoreCase(func)) {
                        hideBanner(rootLayout);
                    } else if ("adShowFull".equalsIgnoreCase(func)) {
                        String unitId = "";
                        if (data.has("unitId")) unitId = data.get("unitId").getAsString();
                        String scenario = "";
                        if (data.has("scenario")) scenario = data.get("scenario").getAsString();
                        String force = "";
                        // force is read as a string and counts as true only for "1" or "true" in
                        // any case. A missing force, or any other value, keeps the rate limit in
                        // effect.
                        if (data.has("force")) force = data.get("force").getAsString();
                        showFullScreenAd(unitId, scenario,
                                callbackId,
                                "1".equalsIgnoreCase(force) || "true".equalsIgnoreCase(force));
                    } else if ("adShowInt".equalsIgnoreCase(func)) {
                        String unitId = "";
                        if (data.has("unitId")) unitId = data.get("unitId").getAsString();
                        String scenario = "";
                        if (data.has("scenario")) scenario = data.get("scenario").getAsString();

                        // The unitId defaults to "" rather than null here, so the null early
                        // return in showInterstitialAd is never reached from this branch.
                        showInterstitialAd(unitId, scenario, callbackId);
                    } else if ("adShowRv".equalsIgnoreCase(func)) {
                        String unitId = "";
                        if (data.has("unitId")) unitId = data.get("unitId").getAsString();
                        String scenario = "";
                        if (data.has("scenario")) scenario = data.get("scenario").getAsString();

                        // Goes through the risk-action gate first; the video may be shown later,
                        // after a captcha or notice, and the callback id travels with it.
                        showRewardedVideoChecked(unitId, scenario, callbackId);
                    } else if ("adMob".equalsIgnoreCase(func)) {
                    } else if ("openActivity".equalsIgnoreCase(func)) {
                    } else if ("openDialog".equalsIgnoreCase(func)) {
                    } else if ("openUrl".equalsIgnoreCase(func)) {
                        String url = "";
                        if (data.has("path")) url = data.get("path").getAsString();
                        // Only paths that start with "http" are opened in WebActivity. Anything
                        // else is ignored, and no callback is sent in either case.
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            WebActivity.start(gameActivity, url);
                        }
                    } else if ("isNetworkConnected".equalsIgnoreCase(func)) {
                        jsCallback(callbackId, BridgeModel.ok(isNetworkConnected() ? 1 : 0));
                    } else if ("logEvent".equalsIgnoreCase(func)) {
                        // eventName is required. Each params value is read with getAsString, so a
                        // nested object or array value makes Gson throw. The outer catch then
                        // drops the event without logging it.
                        String eventName = data.get("eventName").getAsString();
                        if (data.has("params")) {
                            JsonObject eventParams = data.get("params").getAsJsonObject();
                            Map<String, String> params = new HashMap<>();
                            Set<String> keys = eventParams.keySet();
                            for (String key : keys) {
                                params.put(key, eventParams.get(key).getAsString());
                            }
                            Analytics.onEvent(gameActivity, eventName, params);
                        } else {
                            Analytics.onEvent(gameActivity, eventName);
                        }
                    } else if ("showToast".equalsIgnoreCase(func)) {
                        String msg = data.get("msg").getAsString();
                        int durationIsLong = 0;
                        // A durationIsLong value above 0 selects the long toast duration. The
                        // toast is centered, and msg is required.
                        if (data.has("durationIsLong")) durationIsLong = data.get("durationIsLong").getAsInt();

                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).setDurationIsLong(durationIsLong > 0).show(msg);
                    } else if ("showShare".equalsIgnoreCase(func)) {
                        gameActivity.showShareDialog();
                    } else if ("refreshTd".equalsIgnoreCase(func)) {
                        String eventType = "";
                        if (data.has("eventType")) eventType = data.get("eventType").getAsString();
                        gameActivity.refreshZenbedex(eventType);
                    } else if ("answerCallback".equalsIgnoreCase(func)) {
                        int isRight = 0;
                        if (data.has("isRight")) isRight = data.get("isRight").getAsInt();
                        int hasRedpackOpen = 0;
                        if (data.has("hasRedpackOpen")) hasRedpackOpen = data.get("hasRedpackOpen").getAsInt();
                        int questionIndex = 0;
                        if (data.has("questionIndex")) questionIndex = data.get("questionIndex").getAsInt();
                        int rewardAmount = 0;
                        if (data.has("rewardAmount")) rewardAmount = data.get("rewardAmount").getAsInt();
                        // The questionnaire appears at most once per install. It needs the config
                        // flag set to 1 and the stored flag still false, and it appears only when
                        // rewardAmount is above 0 and questionIndex is 3 or more. Example:
                        // rewardAmount 50 at index 3 shows "x50" and then sets the flag.
                        if (DataHelper.getConfigs().aQuestionnaireCheck == 1 && !DataHelper.prefs.getBoolean("questionnaire_checked", false)) {
                            // 判断弹窗
                            if (rewardAmount > 0 && questionIndex >= 3) {
                                String amount = rewardAmount > 0 ? "x" + rewardAmount : "";
                                QuestionnaireDialog pop = new QuestionnaireDialog(gameActivity, amount);
                                pop.show();
                                DataHelper.prefs.put("questionnaire_checked", true);
                            }
                        }
                        // Always replies ok(1), whether or not the questionnaire was shown.
                        jsCallback(callbackId, BridgeModel.ok(1));
                    } else if ("joinQQGroup".equalsIgnoreCase(func)) {
                        String groupName = "";
                        if (data.has("groupName")) groupName = data.get("groupName").getAsString();
                        String groupId = "";
                        if (data.has("groupId")) groupId = data.get("groupId").getAsString();
                        String groupKey = "";
                        if (data.has("groupKey")) groupKey = data.get("groupKey").getAsString();
                        joinQQGroup(groupId, groupKey);
                        // The reply is ok(1) whether the app opened or the clipboard fallback ran.
                        // The boolean from joinQQGroup is not forwarded to the game.
                        jsCallback(callbackId, BridgeModel.ok(1));
                    } else if ("copyText".equalsIgnoreCase(func)) {
                        String text = "";
                        if (data.has("text")) text = data.get("text").getAsString();
                        try {
                            ClipboardUtils.copyText(text);
                        } catch (Exception e) { }
                        jsCallback(callbackId, BridgeModel.ok(1));
                    }
                }
            } catch (Exception e) {
                // Any failure only prints a stack trace, so a game call that relies on a callback
                // and fails here never receives one.
                e.printStackTrace();
            }
        }
    }
}
