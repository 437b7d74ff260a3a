/*
 * Shows a native ad inside a FrameLayout for a placement id taken from XML attributes or from
 * setPlacementId. prepareAd makes sure NativeAdCache has a live Activity and picks up the shared
 * ATNative. showNativeAd then either binds a ready ad into a child ATNativeAdView, or asks
 * NativeAdCache to load one and retries itself 100 ms after the load callback. When an ad is
 * impressed, its placement is reset to idle and a forced reload is scheduled, so the next show
 * gets a new ad. Impressions, clicks, closes and video events go to analytics and
 * ApiClient.trackAd and are passed on to optional listeners.
 */
package net.fenrelix.luckycalendar.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.ApiClient;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.support.Analytics;
import net.fenrelix.luckycalendar.support.RandomUtils;

public class ToponAdView extends FrameLayout {
    private int delayMs;
    private boolean autoShow;
    /**
     * Per-network ratios read from DataHelper configs during init and exposed through the
     * accessors below.
     */
    int touchClickRatioGdt;
    int touchClickRatioTt;
    int touchClickRatioKs;
    private int refreshMs;
    private Context context;
    private ATNative atNative;
    private ATNativeAdView adView;
    private String placementId;
    /**
     * Optional outside listener; each event callback in showNativeAd forwards to it after its own
     * logging.
     */
    NativeAdListener atNativeListener;
    ATNativeNetworkListener networkListener;
    private int adWidth;
    private int adHeight;
    ATAdInfo adInfo;
    /**
     * Created with the no-argument Handler constructor, which binds to the constructing thread's
     * Looper, so the view must be built on a thread that has one; delayed reloads and retries run
     * there.
     */
    private Handler handler;
    private ATNativeDislikeListener dislikeListener;
    /**
     * Per-ad state, reset each time showNativeAd binds an ad; the click handler reads it to decide
     * whether to hide the view.
     */
    private boolean clicked;
    private boolean impressed;
    private long impressedTime;
    private View maskView;
    private TextView actionView;
    private boolean showMask;
    private boolean showCustomClose;
    private boolean showCustomCloseBottom;
    /**
     * Decided once in init and not recomputed when setShowCustomClose changes showCustomClose.
     */
    private boolean customCloseHit;
    private String adSlot;
    private String tag = "ToponAdView";
    private boolean ready = false;
    public ToponAdView.Callback callback;

    public ToponAdView(Context context) {
        this(context, null);
    }

    public ToponAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToponAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.clicked = false;
        this.impressed = false;
        this.impressedTime = 0L;
        this.init(context, attrs, defStyleAttr);
    }

    /**
     * Copies every styled attribute into fields, then calls prepareAd with autoShow; because
     * auto_show defaults to true, an inflated view starts showing an ad during construction.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        this.handler = new Handler();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToponAdView);
        this.placementId = typedArray.getString(R.styleable.ToponAdView_placement_id);
        this.delayMs = typedArray.getInt(R.styleable.ToponAdView_delay_ms, 0);
        this.adWidth = typedArray.getDimensionPixelSize(R.styleable.ToponAdView_ad_width, 0);
        this.adHeight = typedArray.getDimensionPixelSize(R.styleable.ToponAdView_ad_height, 0);
        this.autoShow = typedArray.getBoolean(R.styleable.ToponAdView_auto_show, true);
        this.showMask = typedArray.getBoolean(R.styleable.ToponAdView_show_mask, false);
        this.refreshMs = typedArray.getInteger(R.styleable.ToponAdView_refresh_ms, 0);
        this.showCustomClose = typedArray.getBoolean(R.styleable.ToponAdView_show_custom_close, false);
        this.showCustomCloseBottom = typedArray.getBoolean(R.styleable.ToponAdView_show_custom_close_bottom, false);
        // True only when showCustomClose is set and the draw from RandomUtils.randomInt(0, 100) is
        // below the configured ratio. Example: with a ratio of 30, a draw of 12 hits and a draw of
        // 45 does not.
        this.customCloseHit = this.showCustomClose && RandomUtils.randomInt(0, 100) < DataHelper.getConfigs().aNativeCustomCloseRatio;
        this.adSlot = typedArray.getString(R.styleable.ToponAdView_ad_slot);
        // Normalising a missing slot to an empty string keeps the trackAd calls from receiving
        // null.
        this.adSlot = this.adSlot == null ? "" : this.adSlot;
        this.touchClickRatioTt = DataHelper.getConfigs().aNativeTouchClickRatioTT;
        this.touchClickRatioGdt = DataHelper.getConfigs().aNativeTouchClickRatioGDT;
        this.touchClickRatioKs = DataHelper.getConfigs().aNativeTouchClickRatioKS;
        // Recycled before prepareAd because every needed attribute has already been copied into
        // fields.
        typedArray.recycle();
        this.prepareAd(this.autoShow);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public String getPlacementId() {
        return this.placementId;
    }

    /**
     * Re-runs prepareAd so atNative is switched to the new placement's shared instance; with show
     * false the view only prepares and binds nothing.
     */
    public void setPlacementId(String placementId, boolean show) {
        this.placementId = placementId;
        this.prepareAd(show);
    }

    public int getDelayMs() {
        return this.delayMs;
    }

    public void setDelayMs(int delayMs) {
        this.delayMs = delayMs;
    }

    public int getAdWidth() {
        return this.adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public int getAdHeight() {
        return this.adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public int getaNativeTouchClickRatioGDT() {
        return this.touchClickRatioGdt;
    }

    public int getaNativeTouchClickRatioKS() {
        return this.touchClickRatioKs;
    }

    public void setaNativeTouchClickRatioKS(int value) {
        this.touchClickRatioKs = value;
    }

    public void setShowMask(boolean show) {
        this.showMask = show;
        // Refreshes the child views at once so the change takes effect on the current ad.
        this.updateViews();
    }

    public void setShowCustomClose(boolean value) {
        this.showCustomClose = value;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setImpressed(boolean impressed) {
        this.impressed = impressed;
    }

    public long getImpressedTime() {
        return this.impressedTime;
    }

    public void setImpressedTime(long value) {
        this.impressedTime = value;
    }

    public String getAdSlot() {
        return this.adSlot;
    }

    public void setAdSlot(String adSlot) {
        this.adSlot = adSlot;
    }

    public void setaNativeTouchClickRatioGDT(int value) {
        this.touchClickRatioGdt = value;
        this.updateViews();
    }

    public int getaNativeTouchClickRatioTT() {
        return this.touchClickRatioTt;
    }

    public void setaNativeTouchClickRatioTT(int value) {
        this.touchClickRatioTt = value;
        this.updateViews();
    }

    public NativeAdListener getNativeEventListener() {
        return this.atNativeListener;
    }

    public void setNativeEventListener(NativeAdListener listener) {
        this.atNativeListener = listener;
    }

    public ATNativeNetworkListener getNativeNetworkListener() {
        return this.networkListener;
    }

    public void setNativeNetworkListener(ATNativeNetworkListener listener) {
        this.networkListener = listener;
    }

    /**
     * Mask click data is stored per placement in shared preferences and defaults to 0 when nothing
     * is stored.
     */
    public long getMaskClickLastTime() {
        String key = "native_mask_time_" + this.getPlacementId();
        return DataHelper.prefs.getLong(key, 0L);
    }

    public int getMaskClickCount() {
        String key = "native_mask_count_" + this.getPlacementId();
        return DataHelper.prefs.getInt(key, 0);
    }

    /**
     * Does nothing for an empty placement id, so the view stays empty until setPlacementId
     * supplies one.
     */
    public void prepareAd(boolean showNow) {
        if (!TextUtils.isEmpty(this.placementId)) {
            if (this.context instanceof Activity) {
                // Replaces the cache's Activity only when it is missing or no longer usable, so
                // NativeAdCache always has a live Activity when it creates ATNative instances.
                if (NativeAdCache.getContext() == null || NativeAdCache.getContext().getApplicationContext() == null || NativeAdCache.getContext().isFinishing() || NativeAdCache.getContext().isDestroyed()) {
                    NativeAdCache.setContext((Activity)this.context);
                }
            }

            this.atNative = NativeAdCache.getOrCreateAtNative(this.placementId);
            if (showNow) {
                this.showNativeAd();
            }

        }
    }

    public ATAdInfo getAdInfo() {
        return this.adInfo;
    }

    /**
     * Returns 0 before any ad is bound, 2 when the bound ad's network firm id is 8, and 1
     * otherwise; updateViews compares against 2.
     */
    public int getPlatformType() {
        ATAdInfo adInfo = this.getAdInfo();
        if (adInfo != null) {
            return adInfo.getNetworkFirmId() == 8 ? 2 : 1;
        } else {
            return 0;
        }
    }

    public void showNativeAd() {
        LogUtils.d(this.tag, "showNativeAd: " + this.placementId);
        // Users with risk level 4 or higher never see an ad, matching the same check in
        // NativeAdCache.
        if (DataHelper.getUser() == null || DataHelper.getUser().getRisk_level() < 4) {
            if (this.atNative == null) {
                return;
            }

            // Prefers the shared ATNative's current ad and falls back to the last one
            // NativeAdCache stored for this placement.
            NativeAd nativeAd = this.atNative.getNativeAd();
            if (nativeAd == null) {
                nativeAd = NativeAdCache.getCachedNativeAd(this.placementId);
            }

            // Clears the per-ad state before binding, so the click and impression logic counts
            // from this ad only.
            this.impressed = false;
            this.impressedTime = 0L;
            this.clicked = false;
            // Requires a non-idle status because an impression resets the placement to idle; an ad
            // that has already been shown is therefore not bound again, and the else branch loads
            // a replacement.
            if (nativeAd != null && NativeAdCache.getStatus(this.placementId) != NativeAdCache.STATUS_IDLE) {
                this.adInfo = nativeAd.getAdInfo();
                nativeAd.setNativeEventListener(new ATNativeEventListener() {
                    @Override
                    public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                        LogUtils.d(ToponAdView.this.tag, "native ad onAdImpressed: " + ToponAdView.this.placementId + ", " + GsonUtils.toJson(TopOnManager.buildAdReportParams(adInfo)));
                        ToponAdView.this.impressed = true;
                        ToponAdView.this.impressedTime = System.currentTimeMillis();
                        ToponAdView.this.updateViews();
                        ToponAdView.this.reportEvent("onAdImpressed");
                        if (ToponAdView.this.atNativeListener != null) {
                            ToponAdView.this.atNativeListener.onAdImpressed(view, adInfo);
                        }

                        ApiClient.trackAd(ToponAdView.this.placementId, "native", ToponAdView.this.adSlot, "ad_expose", TopOnManager.getAdPlatformId(adInfo), TopOnManager.buildAdReportParams(adInfo), null);
                        // Marks the shown ad as used and schedules a forced reload after the
                        // configured delay. The reload passes no listener, so the new ad is only
                        // cached until showNativeAd runs again.
                        NativeAdCache.setStatus(ToponAdView.this.placementId, NativeAdCache.STATUS_IDLE);
                        ToponAdView.this.handler.postDelayed(() -> {
                            this.reloadNativeAd();
                        }, DataHelper.getConfigs().aNativeAutoLoadDelayMs);
                    }

                    private void reloadNativeAd() {
                        NativeAdCache.loadNativeAd(ToponAdView.this.placementId, null, true);
                    }

                    @Override
                    public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                        LogUtils.d(ToponAdView.this.tag, "native ad onAdClicked: " + GsonUtils.toJson(TopOnManager.buildAdReportParams(adInfo)));
                        // A repeat click more than 3 seconds after the impression, on an ad whose
                        // eCPM in cents is at or below the configured limit, hides the view.
                        // Example: impressed at 0 ms, clicked again at 5000 ms, eCPM 50 against a
                        // limit of 100, so the view is hidden. The first click only sets clicked.
                        if (ToponAdView.this.clicked && System.currentTimeMillis() > ToponAdView.this.getImpressedTime() + 3000L && TopOnManager.getEcpmCents(adInfo) <= DataHelper.getConfigs().aNativeClickCloseEcpm) {
                            ToponAdView.this.setVisibility(GONE);
                        }

                        ToponAdView.this.clicked = true;
                        ToponAdView.this.reportEvent("onAdClicked");
                        if (ToponAdView.this.actionView != null) {
                            // Attaches the close behaviour on each click; the action view then
                            // hides this container and notifies the callback.
                            ToponAdView.this.actionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToponAdView.this.setVisibility(GONE);
                                    if (ToponAdView.this.callback != null) {
                                        ToponAdView.this.callback.onCloseClicked();
                                    }

                                }
                            });
                        }

                        if (ToponAdView.this.atNativeListener != null) {
                            ToponAdView.this.atNativeListener.onAdClicked(view, adInfo);
                        }

                        ApiClient.trackAd(ToponAdView.this.placementId, "native", ToponAdView.this.adSlot, "ad_click", TopOnManager.getAdPlatformId(adInfo), TopOnManager.buildAdReportParams(adInfo), null);
                    }

                    @Override
                    public void onAdVideoStart(ATNativeAdView view) {
                        Log.i(ToponAdView.this.tag, "native ad onAdVideoStart");
                        ToponAdView.this.reportEvent("onAdVideoStart");
                        if (ToponAdView.this.atNativeListener != null) {
                            ToponAdView.this.atNativeListener.onAdVideoStart(view);
                        }

                    }

                    @Override
                    public void onAdVideoEnd(ATNativeAdView view) {
                        LogUtils.d(ToponAdView.this.tag, "native ad onAdVideoEnd");
                        ToponAdView.this.reportEvent("onAdVideoEnd");
                        if (ToponAdView.this.atNativeListener != null) {
                            ToponAdView.this.atNativeListener.onAdVideoEnd(view);
                        }

                    }

                    @Override
                    public void onAdVideoProgress(ATNativeAdView view, int progress) {
                        if (ToponAdView.this.atNativeListener != null) {
                            ToponAdView.this.atNativeListener.onAdVideoProgress(view, progress);
                        }

                    }
                });
                nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                    @Override
                    public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo adInfo) {
                        LogUtils.d(ToponAdView.this.tag, "native ad onAdCloseButtonClick");
                        ToponAdView.this.reportEvent("onAdCloseButtonClick");
                        // Detaches the ad view from its parent before hiding this container.
                        if (view.getParent() != null) {
                            ((ViewGroup)view.getParent()).removeView(view);
                        }

                        ToponAdView.this.setVisibility(GONE);
                        if (ToponAdView.this.dislikeListener != null) {
                            ToponAdView.this.dislikeListener.onAdCloseButtonClick(view, adInfo);
                        }

                        ApiClient.trackAd(ToponAdView.this.placementId, "native", ToponAdView.this.adSlot, "ad_close", TopOnManager.getAdPlatformId(adInfo), TopOnManager.buildAdReportParams(adInfo), null);
                    }
                });
                // The child ATNativeAdView is created once and reused for every later ad bound to
                // this view.
                if (this.adView == null) {
                    this.adView = new ATNativeAdView(this.context);
                    this.addView(this.adView);
                }

                this.updateViews();
                // Express ads render into the container first; prepare then binds the ad to the
                // view for both kinds.
                if (nativeAd.isNativeExpress()) {
                    nativeAd.renderAdContainer(this.adView, null);
                }

                nativeAd.prepare(this.adView, null);
            } else {
                LogUtils.d(this.tag, "showNativeAd: load native");
                // Loads without forcing. If the ad is already cached, the listener fires at once
                // and showNativeAd runs again 100 ms later; a failure is only logged and no retry
                // is made.
                NativeAdCache.loadNativeAd(this.placementId, new ATNativeNetworkListener() {
                    @Override
                    public void onNativeAdLoaded() {
                        LogUtils.d(ToponAdView.this.tag, "onNativeAdLoaded....." + ToponAdView.this.placementId);
                        ToponAdView.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToponAdView.this.showNativeAd();
                            }
                        }, 100L);
                    }

                    @Override
                    public void onNativeAdLoadFail(AdError adError) {
                        LogUtils.d(ToponAdView.this.tag, "onNativeAdLoadFail....." + ToponAdView.this.placementId + ", " + adError.getFullErrorInfo());
                    }
                }, false);
            }

        }
    }

    /**
     * Acts only when an action view exists. The mask is hidden for every platform type, and the
     * action view gets its own layout params back and is made visible.
     */
    void updateViews() {
        if (this.actionView != null) {
            LayoutParams lpn = (LayoutParams)this.actionView.getLayoutParams();
            if (this.getPlatformType() == 2) {
                this.maskView.setVisibility(View.GONE);
            } else {
                this.maskView.setVisibility(View.GONE);
            }

            this.actionView.setLayoutParams(lpn);
            this.actionView.setVisibility(View.VISIBLE);
        }

    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    /**
     * Uses the same event name and placement keying as NativeAdCache.reportStatus, so both sources
     * appear under one analytics event.
     */
    void reportEvent(String event) {
        Map<String, String> values = new HashMap<>();
        values.put(this.placementId, event);
        Analytics.logEvent(this.context, "lc_native", values);
    }

    public void setCallback(ToponAdView.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Returns -1 before any ad has been bound; otherwise it maps the network firm id through
     * TopOnManager.getPlatformCode.
     */
    public int getAdnId() {
        if (this.adInfo != null) {
            int firmId = this.adInfo.getNetworkFirmId();
            return TopOnManager.getPlatformCode(firmId);
        } else {
            return -1;
        }
    }

    /**
     * Notified when the user closes the ad through the action view set up in the click handler.
     */
    public interface Callback {
        void onCloseClicked();
    }
}
