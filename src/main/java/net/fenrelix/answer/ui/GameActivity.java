/*
 * Hosts the game screen and layers native features over it: overlay panels for upgrade, share and
 * splash ads, permission prompts, device risk checks and app-promotion downloads. onCreate adds an
 * overlay frame for the game bridge, registers a network receiver and EventBus, and starts
 * refreshZenbedex. A successful blackbox sync leads to checkUserStatus, and every branch of that
 * chain funnels into cacheGromoreAd. cacheGromoreAd runs once per instance, starts the splash ad
 * and preloads other ad formats by the user's risk level. Splash callbacks always tell the game
 * the splash phase is over through CocosBridge, then may request a recommend reward. EventBus
 * messages re-enter these same paths, and the boolean fields gromoreCached, paused and
 * captchaShowing coordinate them.
 */
package net.fenrelix.answer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.net.shoot.sharetracesdk.AppData;
import cn.net.shoot.sharetracesdk.ShareTrace;
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener;
import cn.zenbedex.android.shell.FMAgent;
import cn.zenbedex.android.shell.inter.FMCallback;
import cn.zenbedex.captchalib.CaptchaConfig;
import cn.zenbedex.captchalib.FMCaptchaCallBack;
import cn.zenbedex.captchalib.TDBindCaptcha;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;
import net.fenrelix.answer.BaseApplication;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.answer.model.RecommendReward;
import net.fenrelix.bridge.CocosBridge;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.ads.TopOnManager;
import net.fenrelix.luckycalendar.api.ApiClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.app.ShareHelper;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.fenrelix.luckycalendar.model.CheckVersionResp;
import net.fenrelix.luckycalendar.model.RskInfo;
import net.fenrelix.luckycalendar.model.User;
import net.fenrelix.luckycalendar.support.Analytics;
import net.fenrelix.luckycalendar.support.ApkIntents;
import net.fenrelix.luckycalendar.support.ApkUpdateNotifier;
import net.fenrelix.luckycalendar.support.ImageLoader;

import org.cocos2dx.javascript.AppActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the splash listener itself, so each ATSplashAd built in showSplashAd reports load,
 * timeout, no-fill, show, click and dismiss back to the methods below.
 */
public class GameActivity extends AppActivity implements ATSplashAdListener {
    /**
     * Stays null until showSplashAd passes all of its gates; displaySplash and onAdLoaded both
     * check it before use, and each showSplashAd call that passes the gates replaces it.
     */
    ATSplashAd splashAd;
    /**
     * Frame inside the inflated splash layout that the ad renders into; it is reassigned whenever
     * splashView is inflated again.
     */
    FrameLayout splashContainer;
    /**
     * Inflated lazily by displaySplash and removed from its parent and nulled in onAdDismiss, so
     * the next display inflates a fresh layout.
     */
    View splashView;
    FrameLayout container;
    NetworkChangeReceiver networkReceiver;

    /**
     * Set by checkUpgrade for each non-zero update_mode response; the close and upgrade buttons
     * only hide it and never remove it from the hierarchy.
     */
    View upgradeView;

    private String[] allPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * Requested on its own, only after the phone group is granted and at most once per calendar
     * day (see requestPermissions).
     */
    private String[] locationPermissions = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * Requested first; while any of these is missing, the location group is never asked for.
     */
    private String[] phonePermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };
    /**
     * onRequestPermissionsResult reacts only to locationRequestCode; results for this code and for
     * the storage request code are ignored.
     */
    private int phonePermissionRequestCode = 1234;
    private int locationRequestCode = 1233;

    /**
     * Created while the activity is constructed, so it posts to the main looper; it runs the
     * delayed permission prompt, the splash show and hide, network checks and the periodic
     * refresh.
     */
    Handler handler = new Handler();
    /**
     * One-shot guard for cacheGromoreAd. Several callbacks reach that method (throttled refresh,
     * failed sync, both outcomes of checkUserStatus), and only the first of them does any work.
     */
    boolean gromoreCached = false;
    /**
     * Tracks onPause/onResume so a splash that finishes loading while the app is in the background
     * is not shown.
     */
    boolean paused = false;
    /**
     * Holds at most one notice dialog; showNoticeDialog dismisses the previous one before creating
     * a replacement.
     */
    DialogHelper noticeDialog;
    /**
     * Snapshot taken at construction; the receiver compares against it so only real transitions
     * are forwarded to the game.
     */
    boolean networkConnected = NetworkUtils.isConnected();
    /**
     * Built once on the first showShareDialog call; later calls only make it visible again.
     */
    View shareView = null;
    /**
     * Invite QR image URL cached from the first successful getUserInfo, so later share panels load
     * the image without another request.
     */
    String inviteQrcode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addContentView stacks this frame on top of the existing content instead of replacing it,
        // so native views can sit above the game view.
        FrameLayout layout = new FrameLayout(this);
        this.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

        CocosBridge.init(this, layout);
        container = layout;
        // Registered here and unregistered in onDestroy; the two calls must stay paired for the
        // activity's lifetime.
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        // The prompt is posted to the main handler and runs 300 ms after creation rather than
        // inline.
        handler.postDelayed(() -> requestPermissionsDelayed(), 300);

        // Both calls are asynchronous and independent of the risk refresh below; their results
        // arrive through callbacks.
        checkUpgrade();
        checkInstallTrace();

        // Registration is required for onMessageEvent to receive anything; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);

        // An empty eventType marks this as the launch call: when the 30 s throttle skips the
        // refresh, only an empty eventType still falls through to cacheGromoreAd.
        refreshZenbedex("");

        // A non-empty DataHelper.refreshAliyun marks a pending token refresh; refreshAliyunDevice
        // clears it once it gets a session whose a field is 10000.
        if (!TextUtils.isEmpty(DataHelper.refreshAliyun)) {
            refreshAliyunDevice(DataHelper.refreshAliyun);
        }
    }

    private void requestPermissionsDelayed() {
        requestPermissions();
    }

    /**
     * 当同盾缓存数据返回后，加载Gromore广告
     */
    void cacheGromoreAd() {
        LogUtils.d("Game", "cacheGromore.......");
        // The flag is set before any work, so later calls from other callbacks return at once. The
        // splash is attempted even when there is no user; showSplashAd handles that case itself.
        if (gromoreCached) return;
        gromoreCached = true;
        showSplashAd();
        if (DataHelper.getUser() == null) {
            return;
        }
        // Risk tiers: level 2 loads all five formats; level 3 loads full-screen and interstitial,
        // plus each native size only when its config value is above 0; level 4 or higher loads
        // nothing.
        if (DataHelper.getUser().getRisk_level() < 3) {
            TopOnManager.loadFullscreenAd(this, TopOnManager.intFullscreenUnit);
            TopOnManager.loadRewardVideo(this, TopOnManager.rewardVideoUnit);
            TopOnManager.loadInterstitial(this, TopOnManager.intUnit);
            TopOnManager.loadNativeAd(this, TopOnManager.nativeBigUnit);
            TopOnManager.loadNativeAd(this, TopOnManager.nativeSmallUnit);
        } else if (DataHelper.getUser().getRisk_level() == 3) {
            TopOnManager.loadFullscreenAd(this, TopOnManager.intFullscreenUnit);
            TopOnManager.loadInterstitial(this, TopOnManager.intUnit);

            // For example, aNativeShowBig = 0 skips the big native preload for level-3 users, and
            // aNativeShowBig = 1 loads it.
            if (DataHelper.getConfigs().aNativeShowBig > 0) {
                TopOnManager.loadNativeAd(this, TopOnManager.nativeBigUnit);
            }
            if (DataHelper.getConfigs().aNativeShowSmall > 0) {
                TopOnManager.loadNativeAd(this, TopOnManager.nativeSmallUnit);
            }
        }
    }

    void requestPermissions() {
        // On the channel where isTtChannel is true, permissions are never requested from here.
        if (DataHelper.isTtChannel()) return;

        // Silent for the first two minutes after install. With an install at T and now at T+90 s,
        // T > T+90s−120s holds, so it returns; at T+3 min it prompts.
        if (DataHelper.firstInstallTime > System.currentTimeMillis() - 2 * 60 * 1000) return;

        // The phone group takes precedence. The location group is asked only when the phone group
        // is already granted and last_request_location is not today; the default of 0 counts as
        // not today.
        if (!PermissionUtils.isGranted(phonePermissions)) {
            ActivityCompat.requestPermissions(this, phonePermissions, phonePermissionRequestCode);
        } else if (!TimeUtils.isToday(DataHelper.prefs.getLong("last_request_location", 0L))) {
            ActivityCompat.requestPermissions(this, locationPermissions, locationRequestCode);
            // The timestamp is written when the prompt is issued, not when the result comes back,
            // so a denied prompt still uses up that day's attempt.
            DataHelper.prefs.put("last_request_location", System.currentTimeMillis());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result for the location code, granted or denied, starts location updates; all other
        // request codes are ignored.
        if (requestCode == locationRequestCode) {
            BaseApplication.instance.startLocation(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and EventBus registered in onCreate and cancels the pending
        // periodic refresh, so refreshRunnable does not fire and reschedule itself after
        // destruction.
        unregisterReceiver(networkReceiver);
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported on every onStart, so returning from the background counts as another home-page
        // visit.
        ApiClient.trackReport("page_home", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key release is intercepted and handed to the game script; the matching key
        // press still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            CocosBridge.jsCallOnBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void checkUpgrade() {
        // update_mode 0 shows nothing. Mode 2 is forced: the close button is hidden and the panel
        // stays after the upgrade tap. Any other non-zero mode is optional: it can be closed and
        // hides itself on the upgrade tap. Failures are ignored.
        ApiClient.checkVersion(new IDataBack<CheckVersionResp>() {
            @Override
            public void onSuccess(CheckVersionResp data) {
                if (data == null) {
                    return;
                }
                if (data.update_mode == 0) return;
                // Inflated with a null root and added as a new overlay on every qualifying
                // response.
                View view = getLayoutInflater().inflate(R.layout.layout_upgrade, null);
                GameActivity.this.addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                upgradeView = view;
                TextView title = view.findViewById(R.id.upgrade_title);
                TextView content = view.findViewById(R.id.upgrade_content);
                View closeBtn = view.findViewById(R.id.upgrade_close);
                TextView upgradeBtn = view.findViewById(R.id.upgrade_btn);
                closeBtn.setOnClickListener((theView) -> {
                    upgradeView.setVisibility(View.GONE);
                });

                title.setText(data.title);
                content.setText(data.description);
                upgradeBtn.setOnClickListener((clicked) -> {
                    // In forced mode the panel stays up so the user cannot return to the game
                    // during the download.
                    if (data.update_mode != 2) {
                        upgradeView.setVisibility(View.GONE);
                    }
                    ToastUtils.showShort("开始下载...");
                    new ApkUpdateNotifier(GameActivity.this).download(data.pkg_url);
                });
                if (data.update_mode == 2) {
                    closeBtn.setVisibility(View.GONE);
                } else {
                    closeBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error, int code, String message) {

            }
        });
    }

    /**
     * Builds the share overlay on first use. aShareMode 1 gives a QR poster with save and cancel;
     * any other value gives a profile card with a share button. The mode is read only during the
     * first build, because the cached view is reused afterwards.
     */
    public void showShareDialog() {
        if (shareView == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_share, null);
            GameActivity.this.addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            shareView = view;

            View share1 = view.findViewById(R.id.share_1);
            View share2 = view.findViewById(R.id.share_2);

            View closeBtn = shareView.findViewById(R.id.share_close);
            TextView shareText = shareView.findViewById(R.id.share_name);
            TextView shareMsgView = shareView.findViewById(R.id.share_msg);
            ImageView avatar = shareView.findViewById(R.id.share_avatar);
            ImageView qrcodeView = shareView.findViewById(R.id.share_code);
            View shareBtn = shareView.findViewById(R.id.share_btn);

            View shareContainer = shareView.findViewById(R.id.share_container);
            ImageView share2Code = shareView.findViewById(R.id.share_2_code);
            ImageView share2Logo = shareView.findViewById(R.id.share_2_logo);
            View share2CodeContainer = shareView.findViewById(R.id.share_2_code_container);

            ImageView share2SaveBtn = shareView.findViewById(R.id.share_2_save);
            ImageView share2CancelBtn = shareView.findViewById(R.id.share_2_cancel);

            if (DataHelper.getConfigs().aShareMode == 1) {
                share1.setVisibility(View.GONE);
                share2.setVisibility(View.VISIBLE);
                // The QR URL is fetched only if it is not cached. A null user or a failed request
                // leaves the image empty for this build, and the next build will not refetch
                // because the view is cached.
                if (TextUtils.isEmpty(inviteQrcode)) {
                    ApiClient.getUserInfo(new IDataBack<User>() {
                        @Override
                        public void onSuccess(User data) {
                            if (data == null) return;
                            inviteQrcode = data.getInvite_qrcode();
                            ImageLoader.load(inviteQrcode, share2Code);
                        }

                        @Override
                        public void onFailure(Throwable error, int code, String message) {

                        }
                    });
                } else {
                    ImageLoader.load(inviteQrcode, share2Code);
                }

                // The app logo is drawn at an override size of 100×100 with rounded corners of
                // radius 10.
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                        .override(100, 100);
                Glide.with(this)
                        .load(R.mipmap.logo)
                        .apply(options)
                        .into(share2Logo);

                share2CancelBtn.setOnClickListener(this::onShareCancelClicked);
                share2SaveBtn.setOnClickListener((view1) -> {
                    // Without read-storage permission it only offers to request it. That result is
                    // not handled in this class, so the save happens when the user taps save again
                    // after granting.
                    if (!PermissionUtils.isGranted(new String[]{"android.permission.READ_EXTERNAL_STORAGE",})) {
                        new MessageDialog(this)
                                .title("温馨提示")
                                .message("请先授权相册权限，再保存二维码哦~")
                                .positiveText("去授权")
                                .negativeText("取消")
                                .onPositive((clicked) -> requestStoragePermission(clicked))
                                .show();
                    } else {
                        // Enables the drawing cache and measures with UNSPECIFIED specs, then
                        // saves the cached bitmap as a JPEG to the album and closes the panel.
                        share2CodeContainer.setDrawingCacheEnabled(true);
                        share2CodeContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        ImageUtils.save2Album(share2CodeContainer.getDrawingCache(), Bitmap.CompressFormat.JPEG);
                        ToastUtils.showShort("二维码保存成功");
                        hideShareDialog();
                    }
                });
            } else {
                share1.setVisibility(View.VISIBLE);
                share2.setVisibility(View.GONE);

                // The profile variant reads the avatar and nickname from DataHelper.getUser().
                ImageLoader.load(DataHelper.getUser().getAvatar(), avatar);
                shareText.setText("Hi, 我是" + DataHelper.getUser().getNickname());
                SpannableString spannableString = new SpannableString("邀请好友，成功提现后绑定成为徒弟，并获取贡献金");
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#FBD654"));
                // Span indices are tied to the literal: characters 5 to 8 (end 9 is exclusive) and
                // the last three characters get the highlight colour. Changing the text requires
                // changing these offsets.
                spannableString.setSpan(highlightSpan, 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan moneySpan = new ForegroundColorSpan(Color.parseColor("#FBD654"));
                spannableString.setSpan(moneySpan, spannableString.length() - 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                shareMsgView.setText(spannableString);
                if (TextUtils.isEmpty(inviteQrcode)) {
                    ApiClient.getUserInfo(new IDataBack<User>() {
                        @Override
                        public void onSuccess(User data) {
                            if (data == null) return;
                            inviteQrcode = data.getInvite_qrcode();
                            ImageLoader.load(inviteQrcode, qrcodeView);
                        }

                        @Override
                        public void onFailure(Throwable error, int code, String message) {

                        }
                    });
                } else {
                    ImageLoader.load(inviteQrcode, qrcodeView);
                }


                // Close and share are wired only in the profile variant; the poster variant uses
                // the cancel and save buttons wired above.
                closeBtn.setOnClickListener(this::onShareCloseClicked);
                shareBtn.setOnClickListener((view1) -> {
                    onShareButtonClicked(shareContainer, view1);
                });
            }
        }

        // Runs on every call, so the cached panel is shown again with a fade-in.
        shareView.setVisibility(View.VISIBLE);

        Animation show = AnimationUtils.loadAnimation(this, R.anim.activity_fade_in);
        shareView.startAnimation(show);
    }

    private boolean requestStoragePermission(View view) {
        // Asks for read-storage permission with request code 20000; onRequestPermissionsResult
        // ignores that code.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 20000);
        return false;
    }

    private void onShareCancelClicked(View view) {
        hideShareDialog();
    }

    private void onShareCloseClicked(View view) {
        hideShareDialog();
    }

    private void onShareButtonClicked(View shareContainer, View view) {
        shareImage(shareContainer);
    }

    /**
     * Does nothing before the panel has ever been built. The view is set to GONE as soon as the
     * fade-out starts; it is hidden, not removed, so showShareDialog can reuse it.
     */
    void hideShareDialog() {
        if (shareView == null) return;

        Animation hide = AnimationUtils.loadAnimation(this, R.anim.activity_fade_out);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shareView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        shareView.startAnimation(hide);
    }

    void shareImage(View shareContainer) {
        // Snapshots the share container through its drawing cache after an UNSPECIFIED measure and
        // passes the bitmap as image data with share type 2. Errors are printed; cancel and
        // completion are ignored.
        shareContainer.setDrawingCacheEnabled(true);
        shareContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Bitmap bitmap = shareContainer.getDrawingCache();

        ShareParams params = new ShareParams();
        params.setImageData(bitmap);
        params.setShareType(2);
        ShareHelper.share(params, new PlatActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, int arg2, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {

            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

            }
        });
    }

    public void showSplashAd() {
        // Each gate tells the game the splash phase is done, so the game never waits on a splash
        // that will not be requested: audit mode, install less than 60 s ago, no user, risk level
        // 4 or above, or WeChat login required but not bound.
        if (DataHelper.getConfigs().isAudit()) {
            CocosBridge.jsCallSplashLoaded();
            return;
        }
        if (DataHelper.firstInstallTime > System.currentTimeMillis() - 60 * 1000) {
            CocosBridge.jsCallSplashLoaded();
            return;
        }
        if (DataHelper.getUser() == null || DataHelper.getUser().getRisk_level() >= 4) {
            CocosBridge.jsCallSplashLoaded();
            return;
        }

        if (DataHelper.getConfigs().need_wx_login > 0 && !DataHelper.getUser().hasBindWx()) {
            CocosBridge.jsCallSplashLoaded();
            return;
        }

        // The request info and ids come from TopOnManager. The last constructor argument, 10000,
        // is the load timeout in milliseconds; past it onAdLoadTimeout fires.
        ATMediationRequestInfo requestInfo = new TTATRequestInfo(TopOnManager.ttAppId, TopOnManager.splashTtId, true);
        requestInfo.setAdSourceId(TopOnManager.splashSourceId);

        splashAd = new ATSplashAd(this, TopOnManager.splashUnit, requestInfo, this, 10000);

        // Falls back to 1080×1920 when the screen size reports 0 or less, so the ad never gets a
        // zero-sized target.
        int width = ScreenUtils.getScreenWidth() > 0 ? ScreenUtils.getScreenWidth() : 1080;
        int height = ScreenUtils.getScreenHeight() > 0 ? ScreenUtils.getScreenHeight() : 1920;
        Map<String, Object> localParams = new HashMap<>();
        localParams.put("key_width", width);
        localParams.put("key_height", height);
        splashAd.setLocalExtra(localParams);

        // A ready ad is shown and the game notified at once. Otherwise loadAd is called, and the
        // listener callbacks below handle showing it or unblocking the game.
        if(splashAd.isAdReady()) {
            LogUtils.d("Splash", "SplashAd is ready to show.");
            displaySplash();
            CocosBridge.jsCallSplashLoaded();
        } else {
            LogUtils.d("Splash", "SplashAd isn't ready to show, start to request.");
            splashAd.loadAd();
        }
    }

    private void logSplashEvent(String action) {
        // Logs the action and sends it as the action parameter of the lc_splash analytics event.
        LogUtils.e("Splash：" + action);
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        Analytics.onEvent(this, "lc_splash", params);
    }

    public void displaySplash() {
        // Does nothing until showSplashAd has built an ad. splashView is reused until onAdDismiss
        // nulls it.
        if (splashAd == null) return;

        if (splashView == null) {
            splashView = getLayoutInflater().inflate(R.layout.layout_splash, null);
            splashContainer = splashView.findViewById(R.id.splash_container);
            this.addContentView(splashView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        }
        splashView.setVisibility(View.VISIBLE);
        splashAd.show(this, splashContainer);
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        // The game is notified even if the splash is never shown. Display waits 500 ms and happens
        // only if the activity is not paused then; a skipped display is not retried here.
        CocosBridge.jsCallSplashLoaded();
        if (splashAd != null) {
            logSplashEvent("onAdLoaded");
            LogUtils.e("Splash.onAdLoaded");
            handler.postDelayed(() -> showSplashIfVisible(), 500);
        }
    }

    private void showSplashIfVisible() {
        if (!paused) {
            displaySplash();
        }
    }

    @Override
    public void onAdLoadTimeout() {
        // A timeout unblocks the game, reports ad_get_error with reason timeout, then checks for a
        // recommend reward.
        CocosBridge.jsCallSplashLoaded();
        logSplashEvent("onAdLoadTimeout");
        ApiClient.trackAd(TopOnManager.splashUnit, "splash", "splash", "ad_get_error", "", "timeout", null);
        requestRecommendReward();
    }

    @Override
    public void onNoAdError(AdError adError) {
        // No-fill follows the same path as a timeout, except that the SDK's full error text is
        // reported as the reason.
        CocosBridge.jsCallSplashLoaded();
        logSplashEvent("onSplashAdLoadFail");
        ApiClient.trackAd(TopOnManager.splashUnit, "splash", "splash", "ad_get_error", "", adError.getFullErrorInfo(), null);
        requestRecommendReward();
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        logSplashEvent("onAdShow");

        // Reports the exposure with the platform id and report params derived from the ad info.
        ApiClient.trackAd(TopOnManager.splashUnit, "splash", "splash", "ad_expose", TopOnManager.getAdPlatformId(atAdInfo), TopOnManager.buildAdReportParams(atAdInfo), null);
    }

    boolean adClicked = false;

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        adClicked = true;
        // Compares the ad's eCPM in cents with a config threshold. For example, 50 against a
        // threshold of 80 hides the splash 2 s after the click, while 120 leaves it until
        // dismissal.
        if (TopOnManager.getEcpmCents(atAdInfo) <= DataHelper.getConfigs().aSplashClickCloseEcpm) {
            handler.postDelayed(() -> {
                hideSplashView();
            }, 2000);
        }

        logSplashEvent("onAdClick");
        ApiClient.trackAd(TopOnManager.splashUnit, "splash", "splash", "ad_click", TopOnManager.getAdPlatformId(atAdInfo), TopOnManager.buildAdReportParams(atAdInfo), null);
    }

    private void hideSplashView() {
        // Only hides the view; removing and nulling it is left to onAdDismiss.
        if (splashView != null) {
            splashView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        LogUtils.d("Splash", "onAdDismiss");
        // The view is detached from its parent and nulled so displaySplash inflates a new one. The
        // recommend reward check below runs whether or not a view existed.
        if (splashView != null) {
            splashView.setVisibility(View.GONE);
            logSplashEvent("onAdDismiss");
            if (splashView.getParent() != null) {
                ((ViewGroup) splashView.getParent()).removeView(splashView);
            }
            splashView = null;
        }

        requestRecommendReward();
    }

    /**
     * Delivered on the main thread. Code 400 shows the splash; 1000001 and 1000002 refresh the two
     * device-risk tokens; 1000003 fetches a recommended app; 1000004 rechecks the user; 201 shows
     * the splash only when both WeChat-login configs are positive and the data is "1". Any other
     * code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        if (message != null) {
            if (message.getCode() == 400) {
                showSplashAd();
            } else if (message.getCode() == 1000001) {
                // Null data becomes an empty string, which refreshZenbedex treats like the launch
                // call, so a throttled refresh with no data can still reach cacheGromoreAd.
                String msg = "";
                if (message.getData() != null) {
                    msg = message.getData().toString();
                }
                LogUtils.d("Zenbedex", "refresh from server..." + msg);
                refreshZenbedex(msg);
            } else if (message.getCode() == 1000002) {
                String msg = "";
                if (message.getData() != null) {
                    msg = message.getData().toString();
                }
                LogUtils.d("Aliyun", "refresh from server..." + msg);
                refreshAliyunDevice(msg);
            } else if (message.getCode() == 1000003) {
                LogUtils.d("get_own_app...");
                requestRecommendApp();
            } else if (message.getCode() == 1000004) {
                checkUserStatus();
            } else if (message.getCode() == 201) {
                if (DataHelper.getConfigs().need_wx_login > 0 && DataHelper.getConfigs().aNeedWxLoginSplash > 0) {
                    if (message.getData() != null && "1".equalsIgnoreCase(message.getData().toString())) {
                        showSplashAd();
                    }
                }
            }
        }
    }

    /**
     * Preference key holding the time of the last successful blackbox sync; the 30 s throttle in
     * refreshZenbedex reads it.
     */
    static String REFRESH_TIME_KEY = "zenbedex_refresh_time";

    /**
     * Rescheduled after every blackbox callback. It passes the non-empty "mkt_auto" event type, so
     * a throttled automatic run never touches ad caching.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("Zenbedex", "refresh from runnable...");
            refreshZenbedex("mkt_auto");
        }
    };
    /**
     * The throttle applies only after the first initialisation in this instance, so the first call
     * always runs even if the stored timestamp is recent.
     */
    boolean zenbedexInitialized = false;
    /**
     * True from the captcha's onReady until its success or failure. It blocks new captchas and
     * countdown dialogs.
     */
    boolean captchaShowing = false;
    /**
     * True while a countdown dialog is open; cleared by that dialog's dismiss listener.
     */
    boolean riskDialogShowing = false;

    public void refreshZenbedex(String eventType) {
        // On the channel where isTtChannel is true this returns before anything else, so
        // cacheGromoreAd is not reached through this path.
        if (DataHelper.isTtChannel()) return;
        long lastRefreshTime = DataHelper.prefs.getLong(REFRESH_TIME_KEY, 0L);
        // Example: with the last success at T and the instance already initialised, a call at T+20
        // s is skipped, while a call at T+40 s runs.
        if (zenbedexInitialized && lastRefreshTime > System.currentTimeMillis() - 30 * 1000) {
            LogUtils.d("Zenbedex", "last refresh time in 30s... skip");

            if (TextUtils.isEmpty(eventType)) {
                cacheGromoreAd();
            }
            return;
        }
        // Starts loading the check list before the SDK init; the callback later reads
        // DataHelper.checkAppList to build the app tags.
        BaseApplication.instance.loadCheckList();
        zenbedexInitialized = true;

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(FMAgent.OPTION_PARTNER_CODE, "YOUR_PARTNER_CODE");
        map.put(FMAgent.OPTION_INIT_TIMESPAN, 120000);
        FMAgent.initWithCallback(GameActivity.this, FMAgent.ENV_PRODUCTION, map, new FMCallback() {
            @Override
            public void onEvent(String blackbox) {
                LogUtils.d("Zenbedex", "callback_blackbox received");

                // Removing before posting keeps at most one pending refresh, and each callback
                // restarts the interval from configs.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, DataHelper.getConfigs().aZenbedexRefreshInterval);

                CheckAppList checkAppList = DataHelper.checkAppList;
                Map<String, Object> appsTag = new HashMap<>();
                // Tags each listed package 2 if running, 1 if installed but not running, and 0
                // otherwise. Running is checked first. A null or empty list sends an empty map.
                if (checkAppList != null && checkAppList.list != null && checkAppList.list.size() > 0) {
                    for (int i = 0; i < checkAppList.list.size(); i++) {
                        String packageName = checkAppList.list.get(i);
                        if (com.blankj.utilcode.util.AppUtils.isAppRunning(packageName)) {
                            appsTag.put(packageName, 2);
                        } else if (com.blankj.utilcode.util.AppUtils.isAppInstalled(packageName)) {
                            appsTag.put(packageName, 1);
                        } else {
                            appsTag.put(packageName, 0);
                        }
                    }
                }

                ApiClient.syncBlackbox(blackbox, eventType, appsTag, new IDataBack<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The timestamp is stored only on success, so a failed sync is not
                        // throttled and can retry at once. Success continues to checkUserStatus;
                        // failure goes straight to ad caching.
                        DataHelper.prefs.put(REFRESH_TIME_KEY, System.currentTimeMillis());
                        checkUserStatus();
                    }

                    @Override
                    public void onFailure(Throwable error, int code, String message) {
                        cacheGromoreAd();
                    }
                });
            }
        });
    }

    /**
     * Handles the server's user check. Fields are applied in this order: app_notice, play_notice,
     * check_real_name, risk action, waterfall. Both outcomes end in cacheGromoreAd, except when an
     * app notice returns early.
     */
    void checkUserStatus() {
        ApiClient.checkUser(new IDataBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                LogUtils.d("Zenbedex userChk",  GsonUtils.toJson(data));

                if (data != null) {
                    try {
                        String appNotice = null;
                        if (data.has("app_notice")) {
                            appNotice = data.get("app_notice").getAsString();
                            // A non-empty app_notice shows its dialog and returns from onSuccess,
                            // skipping the remaining fields and the cacheGromoreAd call for this
                            // response.
                            if (!TextUtils.isEmpty(appNotice)) {
                                String apkUrl = "";
                                if (data.has("new_app") && !data.get("new_app").isJsonNull()) {
                                    JsonObject app = data.get("new_app").getAsJsonObject();
                                    apkUrl = app.get("apk").getAsString();
                                    String appPackage = app.get("package").getAsString();
                                    String appName = app.get("name").getAsString();
                                    String isApp = app.get("app").getAsString();
                                }

                                // Without an apk URL the notice is informational and has only an
                                // acknowledge button; with one it offers cancel or download.
                                if (TextUtils.isEmpty(apkUrl)) {
                                    new MessageDialog(GameActivity.this)
                                            .title("温馨提示")
                                            .message(appNotice)
                                            .showNegative(false)
                                            .positiveText("我知道了")
                                            .onPositive(new MessageDialog.ButtonListener() {
                                                @Override
                                                public boolean onClick(View view) {
                                                    return false;
                                                }
                                            })
                                            .show();
                                } else {
                                    String downloadUrl = apkUrl;
                                    new MessageDialog(GameActivity.this)
                                            .title("温馨提示")
                                            .message(appNotice)
                                            .showNegative(true)
                                            .negativeText("取消")
                                            .positiveText("下载")
                                            .onNegative(view -> {
                                                return false;
                                            })
                                            .onPositive(view -> {
                                                String savePath = PathUtils.getInternalAppFilesPath();
                                                // Downloads into the internal files directory (the
                                                // true flag treats the path as a directory). On
                                                // completion it builds an install intent for the
                                                // file and starts it through the application.
                                                com.liulishuo.filedownloader.FileDownloader.getImpl().create(downloadUrl)
                                                        .setPath(savePath, true)
                                                        .setCallbackProgressTimes(300)
                                                        .setMinIntervalUpdateSpeed(400)
                                                        .setTag("apk_download_1")
                                                        .setListener(new com.liulishuo.filedownloader.FileDownloadSampleListener() {
                                                            @Override
                                                            protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                                                                super.completed(task);
                                                                ToastUtils.showShort("下载成功");
                                                                try {
                                                                    Intent install = ApkIntents.getInstallIntent(task.getTargetFilePath());
                                                                    if (install != null) {
                                                                        BaseApplication.instance.startActivity(install);
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            @Override
                                                            protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
                                                                super.warn(task);
                                                            }
                                                        }).start();
                                                // The toast appears right after the download starts;
                                                // the positive handler returns true.
                                                ToastUtils.showShort("开始下载");
                                                return true;
                                            })
                                            .show();
                                }
                                return;
                            }
                        }

                        String playNotice = null;
                        if (data.has("play_notice")) {
                            playNotice = data.get("play_notice").getAsString();
                            if (!TextUtils.isEmpty(playNotice)) {
                                // The play notice's only button moves the whole task to the
                                // background rather than finishing the activity.
                                new MessageDialog(GameActivity.this)
                                        .title("温馨提示")
                                        .message(playNotice)
                                        .showNegative(false)
                                        .positiveText("休息一下")
                                        .onPositive(new MessageDialog.ButtonListener() {
                                            @Override
                                            public boolean onClick(View view) {
                                                moveTaskToBack(true);
                                                return false;
                                            }
                                        })
                                        .show();
                            }
                        }

                        // Only the value "1", compared case-insensitively, opens the real-name
                        // dialog.
                        if (data.has("check_real_name")) {
                            String check_real_name = data.get("check_real_name").getAsString();
                            if ("1".equalsIgnoreCase(check_real_name)) {
                                new RealNameDialog(GameActivity.this).show();
                            }
                        }

                        // Cleared on every parsed response, so a previous risk action does not
                        // outlive the response that set it; it is rebuilt only when r_a is
                        // non-empty.
                        DataHelper.rskInfo = null;
                        if (data.has("r_a")) {
                            final String r_a = data.get("r_a").getAsString();
                            if (!TextUtils.isEmpty(r_a)) {
                                RskInfo rskInfo = new RskInfo();
                                rskInfo.ra = r_a;

                                if (data.has("r_l")) {
                                    // The new level also overwrites the cached user's level, which
                                    // cacheGromoreAd reads at the end of this method, so the ad
                                    // tier follows the latest check if ads are not cached yet.
                                    int risk_level = data.get("r_l").getAsInt();
                                    rskInfo.rl = risk_level;

                                    if (DataHelper.getUser() != null) {
                                        DataHelper.getUser().setRisk_level(rskInfo.rl);
                                    }
                                }

                                if (data.has("r_a_d")) {
                                    JsonObject data_rad = data.get("r_a_d").getAsJsonObject();
                                    if (data_rad != null) {
                                        if (data_rad.has("content")) {
                                            rskInfo.raContent = data_rad.get("content").getAsString();
                                        }
                                        if (data_rad.has("title")) {
                                            rskInfo.raTitle = data_rad.get("title").getAsString();
                                        }
                                    }
                                }
                                DataHelper.rskInfo = rskInfo;

                                // A "captcha" action shows the captcha with its close button
                                // hidden. On success the action is cleared and the id is verified
                                // under "u_chk"; on failure code 1001 the same callback object
                                // reopens the captcha.
                                if ("captcha".equalsIgnoreCase(DataHelper.rskInfo.ra)) {
                                    // 如果是验证码，显示验证码
                                    FMCaptchaCallBack captchaCallBack = new FMCaptchaCallBack() {
                                        @Override
                                        public void onSuccess(String captchaId) {
                                            LogUtils.d("Zenbedex", "showCaptcha onSuccess");
                                            DataHelper.rskInfo.ra = "";
                                            ApiClient.verifyCaptcha("u_chk", captchaId, new IDataBack<Object>() {
                                                @Override
                                                public void onSuccess(Object data) {

                                                }

                                                @Override
                                                public void onFailure(Throwable error, int code, String message) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailed(int code, String errorMsg) {
                                            LogUtils.d("Zenbedex", "showCaptcha onFailed: " + errorMsg);
                                            if (code == 1001) {
                                                showCaptcha(true, this);
                                            }
                                        }

                                        @Override
                                        public void onReady() {
                                        }
                                    };
                                    showCaptcha(true, captchaCallBack);
                                } else if ("notice".equalsIgnoreCase(DataHelper.rskInfo.ra)) {
                                    showNoticeDialog(DataHelper.rskInfo.raTitle, DataHelper.rskInfo.raContent, () -> {
                                        return true;
                                    });
                                }
                            }
                        }
                        // The wf string is passed to the application's updateSource.
                        if (data.has("wf")) {
                            String waterfall = data.get("wf").getAsString();
                            BaseApplication.instance.updateSource(waterfall);
                        }
                    } catch (Exception e) {
                        LogUtils.e("userChk", e);
                    }
                }

                cacheGromoreAd();
            }

            @Override
            public void onFailure(Throwable error, int code, String message) {
                LogUtils.d("userChk", message);

                cacheGromoreAd();
            }
        });
    }

    /**
     * Dismisses any previous notice dialog first, so only one is ever shown.
     */
    public void showNoticeDialog(String title, String content, DialogHelper.ConfirmListener listener) {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        noticeDialog = new DialogHelper(this, title, content);
        noticeDialog.setConfirmListener(listener);
        noticeDialog.show();
    }

    TDBindCaptcha captcha;

    public void showCaptcha(boolean hideCloseButton, FMCaptchaCallBack callBack) {
        // Ignored while a captcha is showing. The config disables tap-to-close, turns on logging,
        // uses a 6 s timeout and hides company info, and hideCloseButton controls the web close
        // button.
        if (captchaShowing) return;

        CaptchaConfig config = new CaptchaConfig.Builder()
                .appName("YOUR_APP_NAME")
                .partnerCode("YOUR_PARTNER_CODE")
                .tapToClose(false)
                .openLog(true)
                .timeOut(6 * 1000)
                .setLanguage(1)
                .hideCompInfo(true)
                .hideWebCloseButton(hideCloseButton)
                .skipChallenge(false).build();
        captcha = TDBindCaptcha.init(this, config, new FMCaptchaCallBack() {
            @Override
            public void onSuccess(String captchaId) {
                LogUtils.d("Zenbedex", "captcha onSuccess");
                // The flag is cleared before the callback is forwarded, so an onFailed handler
                // that calls showCaptcha again passes the guard.
                captchaShowing = false;
                if (callBack != null) {
                    callBack.onSuccess(captchaId);
                }
            }

            @Override
            public void onFailed(int code, String s) {
                LogUtils.d("Zenbedex", "captcha onFailed: " + code + ", " + s);
                captchaShowing = false;
                if (callBack != null) {
                    callBack.onFailed(code, s);
                }
            }

            @Override
            public void onReady() {
                LogUtils.d("Zenbedex", "captcha onReady.");
                captchaShowing = true;
                if (callBack != null) {
                    callBack.onReady();
                }
            }
        });
        captcha.verify();
    }

    /**
     * Skipped while a captcha is showing; otherwise riskDialogShowing stays true until the dialog
     * is dismissed.
     */
    public void showCountdownDialog(int time, Runnable completed) {
        if (captchaShowing) {
            return;
        }

        SpeedWarningDialog dialog = new SpeedWarningDialog(this, time, completed);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                riskDialogShowing = false;
            }
        });
        dialog.show();
        riskDialogShowing = true;
    }

    /**
     * Runs the session fetch on a new thread. Only when the session is non-null and its a field
     * equals 10000 is the pending flag cleared and its b field sent through syncToken; a
     * successful sync then rechecks the user.
     */
    void refreshAliyunDevice(String eventType) {
        if (DataHelper.isTtChannel()) return;

        new Thread() {
            @Override
            public void run() {
                SecuritySession session = SecurityDevice.a().b();
                if (session != null) {
                    if (10000 == session.a) {
                        LogUtils.d("AliyunDevice", "session received");
                        DataHelper.refreshAliyun = "";
                        ApiClient.syncToken(session.b, eventType, new IDataBack<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                checkUserStatus();
                            }

                            @Override
                            public void onFailure(Throwable error, int code, String message) {

                            }
                        });
                    } else {
                        LogUtils.e("AliyunDevice", "getSession error, code: " + session.a);
                    }
                } else {
                    LogUtils.e("AliyunDevice", "getSession is null.");
                }
            }
        }.start();
    }

    /**
     * Requires a non-empty package name; downloadRecommendApp additionally needs a download URL
     * before it starts anything.
     */
    void requestRecommendApp() {
        ApiClient.getOwnApp(new IDataBack<RecommendApp>() {
            @Override
            public void onSuccess(RecommendApp data) {
                LogUtils.d("recommend :" + GsonUtils.toJson(data));
                if (data != null && !TextUtils.isEmpty(data.packageName)) {
                    downloadRecommendApp(data);
                }
            }

            @Override
            public void onFailure(Throwable error, int code, String message) {

            }
        });
    }

    void downloadRecommendApp(RecommendApp app) {
        if (app != null && !StringUtils.isEmpty(app.download_url)) {
            String savePath = PathUtils.getInternalAppFilesPath();
            com.liulishuo.filedownloader.FileDownloader.getImpl().create(app.download_url)
                    .setPath(savePath, true)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setTag("apk_download_1")
                    .setListener(new com.liulishuo.filedownloader.FileDownloadSampleListener() {
                        @Override
                        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                            super.completed(task);
                            ToastUtils.showShort("下载成功");
                            // The downloaded file path is stored on the app model before the
                            // dialog opens, so the dialog receives the local file.
                            app.localPath = task.getTargetFilePath();
                            new RecommendAppDialog(GameActivity.this, app).show();
                        }

                        @Override
                        protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
                            super.warn(task);
                        }
                    }).start();
        }
    }

    /**
     * A dialog appears only for a positive amount. String.valueOf on the float gives "1.5" for
     * 1.5f and "2.0" for 2f.
     */
    void requestRecommendReward() {
        ApiClient.getOwnAppReward(new IDataBack<RecommendReward>() {
            @Override
            public void onSuccess(RecommendReward data) {
                LogUtils.d("recommend: " + GsonUtils.toJson(data));
                if (data != null) {
                    float reward = data.getRewardYuan();
                    if (reward > 0) {
                        new RewardDialog(GameActivity.this, String.valueOf(reward)).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, int code, String message) {

            }
        });
    }

    /**
     * Each connectivity broadcast schedules a check 1 s later. The field is updated on the first
     * real change, so later checks in the same burst find no change and stay silent.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This local shadows the field, which is why the field is written through
                        // GameActivity.this.
                        boolean networkConnected = NetworkUtils.isConnected();
                        boolean change = networkConnected != GameActivity.this.networkConnected;
                        if (change) {
                            GameActivity.this.networkConnected = networkConnected;
                            CocosBridge.jsCallNetworkChanged(networkConnected, NetworkUtils.isWifiConnected());
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Reports true whatever the real task stack is, so any code that checks isTaskRoot treats this
     * activity as the root.
     */
    @Override
    public boolean isTaskRoot() {
        return true;
    }

    void checkInstallTrace() {
        // Skipped once an invite bind has succeeded; the flag is stored only on bind success, so a
        // failed bind retries on the next creation.
        boolean binded = DataHelper.prefs.getBoolean("has_bind_invite", false);
        if (!binded) {
            ShareTrace.getInstallTrace(new ShareTraceInstallListener() {
                @Override
                public void onInstall(AppData data) {
                    LogUtils.d("ShareTrace","appData=" + data.toString());
                    //获取自定义参数
                    String params = data.getParamsData();
                    if (TextUtils.isEmpty(params)) {
                        return;
                    }
                    try {
                        // The text after the first '=' is used as the invite code: "code=ABC"
                        // gives "ABC", "code=a=b" gives "a", and "ABC" with no '=' yields one
                        // element and binds nothing.
                        String[] keyValue = params.split("=");
                        if (keyValue != null && keyValue.length > 1 && !TextUtils.isEmpty(keyValue[1])) {
                            ApiClient.bindInvite(keyValue[1], new IDataBack<Object>() {
                                @Override
                                public void onSuccess(Object data) {
                                    DataHelper.prefs.put("has_bind_invite", true);
                                }

                                @Override
                                public void onFailure(Throwable error, int code, String message) {

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    LogUtils.e("ShareTrace","Get install trace info error. code=" + code + ",msg=" + msg);
                }
            });
        }
    }
}
