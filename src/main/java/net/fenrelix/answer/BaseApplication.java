/*
 * Sets up the app process once the privacy prompt has been shown: it starts crash reporting,
 * analytics, ads, login, keep-alive and location services, then tracks activity lifecycles so it
 * can decide when to ask for a splash screen on return from the background. onCreate calls
 * initSdks, which stops early if the privacy prompt is still pending and skips most later steps
 * outside the main process. Login feeds refreshUser and the remote config, and those results land
 * in DataHelper. currentActivity and backgroundSince are shared state, written by the lifecycle
 * and background callbacks and read by sendSplashEvent.
 */
package net.fenrelix.answer;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import cn.net.shoot.sharetracesdk.ShareTrace;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.google.gson.JsonObject;
import com.gyf.cactus.a.c_2;
import com.http.client.HttpManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.MobEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.security.device.api.SecurityDevice;
import net.fenrelix.answer.model.Configs;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.answer.model.Weixin;
import net.fenrelix.answer.ui.SplashActivity;
import net.fenrelix.bridge.BridgeModel;
import net.fenrelix.bridge.CocosBridge;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.ads.NameList;
import net.fenrelix.luckycalendar.ads.TopOnManager;
import net.fenrelix.luckycalendar.api.ApiClient;
import net.fenrelix.luckycalendar.api.header.HeaderInterceptor;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.data.AppFlags;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.data.KeepAliveListener;
import net.fenrelix.luckycalendar.data.WechatHelper;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.fenrelix.luckycalendar.model.User;
import net.fenrelix.luckycalendar.support.AmapLocationUtils;
import net.fenrelix.luckycalendar.support.Handlers;
import net.fenrelix.luckycalendar.support.NotificationUtils;
import net.fenrelix.luckycalendar.support.SystemLocator;
import net.fenrelix.luckycalendar.ui.IScreenActivity;

import okhttp3.Interceptor;

/**
 * Subclasses must supply getMainIntent and can override getFullscreenUnits, isMobEngineEnabled and
 * getBuglyAppId to turn optional services on.
 */
public abstract class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks, c_2 {
    /**
     * Set in onCreate, so it is null until the Application object has been created.
     */
    public static BaseApplication instance;
    AppHelper appHelper;
    Activity currentActivity = null;
    boolean started = false;
    /**
     * Epoch milliseconds of the last move to the background; it stays 0 until the first one, so an
     * early return to the foreground always passes the time check in sendSplashEvent.
     */
    long backgroundSince = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appHelper = new AppHelper(this);
        // Runs after instance and appHelper are assigned, because initDeviceInfo and
        // initHttpClient read appHelper.
        initSdks();
    }

    /**
     * Nothing starts until the privacy prompt has been shown.
     */
    public void initSdks() {
        if (!DataHelper.isPrivacyShowed())
            return;

        // Runs before any login, so a changed sub-app clears the stored token before new requests
        // are made.
        checkToken();

        if (isMobEngineEnabled()) {
            MobEngine.init(this, new KeepAliveListener(this));
        }

        initDeviceInfo();
        initHttpClient();

        // 接入 Bugly
        if (!TextUtils.isEmpty(getBuglyAppId())) {
            CrashReport.initCrashReport(getApplicationContext(), getBuglyAppId(), AppFlags.debug);
        }

        ShareTrace.init(this);

        boolean debug = AppFlags.debug;
        LogUtils.getConfig().setLogSwitch(AppFlags.debug);

        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0).setMode("dark");

        // 预初始化
        if (!ProcessUtils.isMainProcess()) {
            return;
        }
        SecurityDevice.a().a(this, "YOUR_SECURITY_APP_KEY", new net.security.device.api.a_2() {
            @Override
            public void a(int code) {
                LogUtils.d("TgApplication", "init aliyun finish: " + code);
            }
        });

        // 初始化 TopOn
        TopOnManager.init(this, getFullscreenUnits(), debug);

        // 微信
        WechatHelper.init(this);

        // 用户信息
        fetchUserInfo();

        // The whole block is skipped for the tt channel, including startup, analytics, keep-alive
        // and location.
        if (!DataHelper.isTtChannel()) {
            onStartupFinished(debug);

            // 友盟
            initUmeng();

            // 保活
            initKeepAlive(debug);

            startLocation(null);
        }

        initDownloader();
        registerActivityLifecycleCallbacks(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Logs in first, stores the returned token, then refreshes the user and, if
     * AppFlags.remoteConfig is set, pulls Configs; loadCheckList starts at once and does not wait
     * for the login to finish.
     */
    private void fetchUserInfo() {
        // 登录
        ApiClient.login(new IDataBack<User>() {
            @Override
            public void onFailure(Throwable throwable, int statusCode, String content) {
                if (DataHelper.isTtChannel()) {
                    return;
                }
            }

            @Override
            public void onSuccess(User user) {
                DataHelper.setToken(user.getToken());

                // 拉取用户信息
                refreshUser();

                // 配置拉取
                if (AppFlags.remoteConfig) {
                    ApiClient.getUserStatus(new IDataBack<Configs>() {
                        @Override
                        public void onFailure(Throwable throwable, int statusCode, String content) {
                            LogUtils.d("DataHelper", "onFailed" + content);
                        }

                        @Override
                        public void onSuccess(Configs configs) {
                            DataHelper.setConfigs(configs);
                        }
                    });
                }
            }
        });
        // app 检测列表
        loadCheckList();
    }

    /**
     * 刷新用户信息
     */
    public void refreshUser() {
        // Failures are ignored, so the stored user stays as it was.
        ApiClient.getUserInfo(new IDataBack<User>() {
            @Override
            public void onFailure(Throwable e, int code, String msg) {

            }

            @Override
            public void onSuccess(User data) {
                String newSource = data == null ? "" : data.getSource();
                // The first fetch stores the user and applies channel info; on later fetches
                // updateSource compares against the user already stored, before that user is
                // replaced.
                if (DataHelper.getUser() == null) {
                    DataHelper.setUser(data);
                    // 设置 top_on 渠道id信息
                    TopOnManager.applyChannelInfo();
                } else {
                    // 检查渠道id
                    updateSource(newSource);
                    DataHelper.setUser(data);
                }
            }
        });
    }

    /**
     * 更新渠道id
     */
    public void updateSource(String source) {
        // 检查渠道id
        User user = DataHelper.getUser();
        // A null source or a missing stored user leaves everything unchanged.
        if (source != null && user != null) {
            String oldSource = "";
            if (user != null) {
                oldSource = user.getSource();
            }
            oldSource = TextUtils.isEmpty(oldSource) ? "" : oldSource;
            // Case is ignored, so a stored "abc" and a new "ABC" trigger no update; a null old
            // source counts as "", so any non-empty new source updates it.
            if (!oldSource.equalsIgnoreCase(source)) {
                // 更新内容
                user.setSource(source);
                // 保存用户信息
                DataHelper.setUser(user);
                // 设置 top_on 渠道id信息
                TopOnManager.applyChannelInfo();
            }
        }
    }

    /**
     * 加载检测列表
     */
    public void loadCheckList() {
        ApiClient.getConfig("app_check_list", new IDataBack<JsonObject>() {
            @Override
            public void onFailure(Throwable throwable, int i, String s) {

            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                try {
                    // The config object is serialised back to JSON and parsed into CheckAppList; a
                    // parse failure is swallowed and the previous list stays.
                    String content = GsonUtils.toJson(jsonObject);

                    LogUtils.d("app_check_list", content);
                    CheckAppList checkAppList = GsonUtils.fromJson(content, CheckAppList.class);
                    DataHelper.setCheckAppList(checkAppList);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 收到用户登录微信回调
     */
    @org.greenrobot.eventbus.Subscribe(
            threadMode = org.greenrobot.eventbus.ThreadMode.MAIN
    )
    public void onMessageEvent(Weixin weixin) {
        // Only type 1 is handled, so other Weixin events are dropped.
        if (weixin.type == 1) {
            LogUtils.d("Weixin", "login weixin");
            // 微信登录信息
            ApiClient.wechatLogin(weixin.code, new IDataBack<User>() {
                @Override
                public void onFailure(Throwable throwable, int i, String s) {
                    LogUtils.d("Weixin", "login onFailure: " + i + ", " + s);
                    // Event 201 carries 0 for failure and 1 for success, so subscribers can tell
                    // the outcome apart; the Cocos side gets its own callback as well.
                    MessageEvent<Integer> event = new MessageEvent<>(201, 0);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);

                    // The server message is shown when present, otherwise a fixed failure text.
                    String message = TextUtils.isEmpty(s) ? "微信登录失败" : s;
                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(message);

                    CocosBridge.jsCallback(CocosBridge.wxLoginCallback, BridgeModel.fail());
                }

                @Override
                public void onSuccess(User user) {
                    // 更新数据
                    LogUtils.d("Weixin", "login success");
                    // A null user is not stored, but the success event and callback still fire.
                    if (user != null) {
                        DataHelper.setUser(user);
                    }
                    // 触发登录事件
                    MessageEvent<Integer> event = new MessageEvent<>(201, 1);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("微信登录成功");

                    // 通知前端
                    CocosBridge.jsCallback(CocosBridge.wxLoginCallback, BridgeModel.ok(user));
                }
            });
        }
    }

    private void initUmeng() {
        LogUtils.d("Umeng", "UmengKey: " + DataHelper.getUmengAppKey());

        // The channel is installChannel when that is non-empty, otherwise channelCode; preInit and
        // init get the same key and channel.
        UMConfigure.preInit(this, DataHelper.getUmengAppKey(),
                TextUtils.isEmpty(DataHelper.installChannel) ? DataHelper.channelCode : DataHelper.installChannel);
        UMConfigure.init(this, DataHelper.getUmengAppKey(),
                TextUtils.isEmpty(DataHelper.installChannel) ? DataHelper.channelCode : DataHelper.installChannel,
                UMConfigure.DEVICE_TYPE_PHONE, "");
        // 选用AUTO页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    void initKeepAlive(boolean debug) {
        // The notification's PendingIntent opens SplashActivity in a new task, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent.
        Intent mainActivityIntent = new Intent(this, SplashActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent = PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        com.gyf.cactus.a_2.b().a(NotificationUtils.getNotificationId())
                .a(NotificationUtils.getChannelId())
                .b(NotificationUtils.getChannelId())
                .a(NotificationUtils.createImageNotification())
                .a(intent)
                .e(debug)
                .c(true)
                .d(true)
                .a(false)
                .b(false)
                .a((c_2) this)
                // 前后台切换回调
                .a(new com.gyf.cactus.a.b_2() {
                    @Override
                    public void a(boolean background) {
                        LogUtils.d("fuck", background ? "退到后台啦" : "跑到前台啦");
                        // Returning to the foreground may ask for a splash; going to the
                        // background only records the time that sendSplashEvent compares against.
                        if (!background) {
                            sendSplashEvent();
                        } else {
                            backgroundSince = System.currentTimeMillis();
                        }
                    }
                })
                .a((Context) this);
    }

    void sendSplashEvent() {
        // Never fires on the first open.
        if (DataHelper.firstOpen)
            // 第一次打开
            return;

        // 需要超过指定时间才有效
        if (System.currentTimeMillis() < backgroundSince + DataHelper.getConfigs().aSplashMinMs)
            return;

        // 判断 当前 activity 是否可以call splash
        boolean canSplash = true;
        // With no started activity, canSplash stays true; otherwise only app activities outside
        // the lock screen, splash and scene packages qualify.
        if (currentActivity != null) {
            String className = currentActivity.getClass().getCanonicalName();
            if (currentActivity instanceof IScreenActivity) {
                // 锁屏不弹
                canSplash = false;
            } else if (currentActivity instanceof SplashActivity) {
                // 欢迎页不弹
                canSplash = false;
            } else if (className.startsWith("net.fenrelix.scene")) {
                // scene 页面不弹
                canSplash = false;
            } else if (!className.startsWith("net.fenrelix")) {
                canSplash = false;
            }
        }

        if (canSplash) {
            // Event 400 is the splash request that subscribers listen for.
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent<>(400, 0));
        }
    }

    public void onActivityVisibility(Activity activity, boolean visible) {
    }

    @Override
    public void a() {
    }

    @Override
    public void a(int code) {

    }

    /**
     * 初始化下载器
     */
    private void initDownloader() {
        // Connect and read timeouts are both 15,000 ms.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(1000 * 15)
                        .readTimeout(1000 * 15)))
                .commit();
    }

    public void initDeviceInfo() {
        // Device data needs the app id and name from appHelper, so it runs before the HTTP client
        // is built.
        DataHelper.init(this, appHelper.getAppId(), appHelper.getAppName());
    }

    private void initHttpClient() {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new HeaderInterceptor());
        // Every request passes through HeaderInterceptor, and the base address comes from the
        // environment in AppFlags.env.
        HttpManager.init(this, DataHelper.getCurEnv(AppFlags.env), interceptors, appHelper);
    }

    /**
     * 获取主界面intent
     */
    public abstract Intent getMainIntent();

    protected NameList getFullscreenUnits() {
        // Null by default, meaning no fullscreen units are passed to TopOnManager.
        return null;
    }

    public boolean isMobEngineEnabled() {
        return false;
    }

    public String getBuglyAppId() {
        // An empty id skips crash reporting in initSdks.
        return "";
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // An activity that is already tracked marks the tracked state active before it is tracked
        // again.
        if (Handlers.isTracked(activity))
            Handlers.setTrackedActive(true);
        Handlers.track(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Holds the latest started activity so sendSplashEvent can check which screen is in front.
        this.currentActivity = activity;
        LogUtils.d("Test", "onActivityStarted: " + activity.toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming an untracked activity clears the active flag before tracking it.
        if (!Handlers.isTracked(activity))
            Handlers.setTrackedActive(false);
        Handlers.track(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtils.d("Test", "onActivityStopped: " + activity.toString());
        // Cleared only when the same instance stops, so a late stop from an older activity does
        // not wipe a newer one.
        if (this.currentActivity == activity) {
            this.currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public void startLocation(com.amap.api.location.AMapLocationListener listener) {
        // Location runs only when the remote config sets aLocationEnable above 0; the map-SDK
        // listener and the system locator run side by side.
        if (DataHelper.getConfigs().aLocationEnable > 0) {
            AmapLocationUtils.startLocation(this, listener);
            SystemLocator.getInstance().setContext(this);
            SystemLocator.getInstance().setCallback((latitude, longitude) -> {
                // Only system-locator fixes are saved here; the listener passed in receives the
                // map SDK results.
                saveLocation(latitude, longitude);
            });
            SystemLocator.getInstance().start();
        }
    }

    private static void saveLocation(double latitude, double longitude) {
        try {
            // Locale.US keeps a dot as the decimal separator; 31.2304 becomes "31.230400".
            String latitudeText = String.format(Locale.US, "%.6f", latitude);
            String longitudeText = String.format(Locale.US, "%.6f", longitude);
            LogUtils.d("LocationSystemUtils.定位经纬度", latitudeText, longitudeText);
            DataHelper.setLatitude("" + latitudeText);
            DataHelper.setLongitude("" + longitudeText);
        } catch (Exception e) {
        }
    }

    public void checkToken() {
        String subApp = DataHelper.getSubApp();
        String currSubApp = getResources().getString(R.string.app_sub);
        subApp = subApp == null ? "" : subApp;
        currSubApp = currSubApp == null ? "" : currSubApp;
        LogUtils.d("checkToken", subApp, currSubApp);
        // Case is ignored, and a missing value counts as "", so a first run with a non-empty
        // sub-app name clears the token and records the name.
        if (!currSubApp.equalsIgnoreCase(subApp)) {
            // 子包变动
            DataHelper.clearToken();
            DataHelper.setSubApp(currSubApp);
        }
    }

    public AppHelper getAppHelper() {
        return appHelper;
    }

    private void onStartupFinished(boolean debug) {

    }
}
