/*
 * Hosts a TWebView page in an activity and answers the page's bridge calls. start() or another
 * intent supplies url, title and title_style. onCreate reads them in initData, then initViews
 * configures the WebView, installs JsBridgeHandler as the bridge listener, styles the title bar
 * and loads the page. Page events come back through JsBridgeHandler, which updates fields shared
 * with the activity (currentUrl, menuItems, title) and replies through webView.evaluateCallback.
 * Image work runs through onActivityResult: request 101 returns a gallery pick to the page's file
 * chooser, 201 takes a camera photo that is rotated and cropped, and 301 uploads the crop and
 * returns its URL to the waiting bridge.
 */
package net.fenrelix.luckycalendar.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.List;

import net.fenrelix.answer.BaseApplication;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.answer.ui.BaseActivity;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.ads.RewardVideoListener;
import net.fenrelix.luckycalendar.ads.SimpleInterstitialListener;
import net.fenrelix.luckycalendar.ads.TopOnManager;
import net.fenrelix.luckycalendar.api.ApiClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.data.WechatHelper;
import net.fenrelix.luckycalendar.dialog.BottomDialog;
import net.fenrelix.luckycalendar.model.Photo;
import net.fenrelix.luckycalendar.support.ApkIntents;
import net.fenrelix.luckycalendar.support.FileIntentUtils;
import net.fenrelix.tgwebview.BridgeMessage;
import net.fenrelix.tgwebview.ShareData;
import net.fenrelix.tgwebview.TWebView;
import net.fenrelix.tgwebview.helper.ImageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only the url extra is set, so the opened page gets the app-name title and title style 0 from
     * initData's fallbacks.
     */
    public static void start(Context c, String url) {
        Intent i = new Intent(c, WebActivity.class);
        i.putExtra("url", url);
        c.startActivity(i);
    }

    TitleBar titleBar;
    TWebView webView;
    ProgressBar progressBar;
    String url;
    boolean rightViewVisible;
    /**
     * Selects the bar setup: 0 shows the title bar with back and menu actions, 2 hides it, and 3
     * lays content out full screen; see setupTitleBar.
     */
    int titleStyle;  // 标题栏样式
    String title;
    /**
     * URL of the page that last started or finished loading. It is null until the first
     * onPageStarted, and copy and open-in-browser do nothing while it is null.
     */
    String currentUrl;
    /**
     * Menu keys sent by the page through onMenuInit; they decide which share-menu entries are
     * visible when the dialog view is bound.
     */
    List<String> menuItems;
    /**
     * Set by onBindWeixin before the WeChat login request goes out, so the reply can be routed
     * back to the page later.
     */
    BridgeMessage pendingBindBridge;  // 需要绑定微信
    /**
     * Set by onChooseImage; uploadFile later fills it with the uploaded URL or with result -1 and
     * sends it back.
     */
    BridgeMessage pendingImageBridge;  // 等待上传图片地址
    /**
     * Pending answer for the page's file input. It is answered once, with a Uri array or with
     * null, and cleared after each answer so the same callback is never answered twice.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Built on the first showShareMenu call and reused afterwards.
     */
    BottomDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // initData must run before initViews, because initViews loads url and applies the title
        // and titleStyle that initData reads from the intent.
        initData();
        initViews();
        // Paired with unregister in onDestroy, so EventBus stops holding this activity once it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        this.progressBar = findViewById(R.id.web_progress);
        this.webView = findViewById(R.id.webview);
        this.titleBar = findViewById(R.id.titlebar);
        // Mixed content mode exists only from API 21; with NEVER_ALLOW, HTTP resources on an HTTPS
        // page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); //注意安全性
        }
        webView.getSettings().setUseWideViewPort(true);
        // Hands the current uid, token, app id and app domain to the TWebView before any page is
        // loaded.
        webView.setLoginInfoExtended(String.valueOf(DataHelper.getUid()), DataHelper.getToken(), BaseApplication.instance.getAppHelper().getAppId(), BaseApplication.instance.getAppHelper().getAppDomain());
        // Every page-to-app bridge call lands in JsBridgeHandler, an inner class that can reach
        // this activity's fields.
        webView.setEventListener(new JsBridgeHandler(this));
        // Progress 0 to 99 keeps the bar visible at that value, and 100 hides it;
        // JsBridgeHandler.onProgressChanged applies the same rule.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
        });
        // Applies the intent's style; onMenuInit can later switch the bar between styles 0 and 2
        // once the page reports its menu.
        setupTitleBar(titleStyle);
        setTitle(title);
        webView.loadUrl(url);
    }

    private void initData() {
        Intent i = getIntent();
        url = i.getStringExtra("url");
        title = i.getStringExtra("title");
        // A missing or empty title extra falls back to the app name. start() never sets one, so
        // those pages show the app name until onPageFinished replaces it.
        title = TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;
        // A missing extra gives style 0, the visible bar with listeners.
        titleStyle = i.getIntExtra("title_style", 0);
        setTitle(title);
    }

    /**
     * 根据titlebar的样式调整标题栏
     */
    void setupTitleBar(int style) {
        // Any other style, such as 1, leaves the bar as the layout defines it with no listener set
        // here. Style 3 also leaves the bar untouched and only adds the full-screen layout flag.
        if (style == 0) {
            titleBar.setVisibility(View.VISIBLE);
            // A left tap goes back through onBackPressed, so page history is used first; a right
            // tap opens the share menu.
            titleBar.setOnTitleBarListener(new OnTitleBarListener() {
                @Override
                public void onTitleClick(View v) {
                }

                @Override
                public void onLeftClick(View v) {
                    onBackPressed();
                }

                @Override
                public void onRightClick(View v) {
                    showShareMenu();
                }
            });
        } else if (style == 2) {
            titleBar.setVisibility(View.GONE);
        } else if (style == 3) {
            setSystemUiFlags(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void showShareMenu() {
        // The dialog is created once. Its bind listener reads menuItems at the moment the dialog
        // view is bound, not when this method is called.
        if (shareDialog == null) {
            shareDialog = BottomDialog.create(getSupportFragmentManager())
                    .setLayoutRes(R.layout.dialog_web_menu)
                    .setBackCancelable(true)
                    .setDimAmount(0.5f)     //遮罩阴影度数大小
                    .setCanceledOnTouchOutside(true)   // 点击空白处消失
                    .setTag("share-tag")
                    .setOnBindViewListener(new BottomDialog.OnBindViewListener() {
                        @Override
                        public void onBindView(View view) {
                            TextView tvWechat = view.findViewById(R.id.share_wechat);
                            TextView tvWechatCircle = view.findViewById(R.id.share_circle);
                            TextView tvCopyUrl = view.findViewById(R.id.share_copy);
                            TextView tvOpenBrowser = view.findViewById(R.id.share_open_browser);
                            TextView tvRefresh = view.findViewById(R.id.share_refresh);
                            tvWechat.setOnClickListener(WebActivity.this);
                            tvWechatCircle.setOnClickListener(WebActivity.this);
                            tvCopyUrl.setOnClickListener(WebActivity.this);
                            tvOpenBrowser.setOnClickListener(WebActivity.this);
                            tvRefresh.setOnClickListener(WebActivity.this);
                            view.findViewById(R.id.share_cancel).setOnClickListener(WebActivity.this);
                            // With no menu keys from the page, every entry keeps the layout's
                            // visibility. Otherwise an entry shows only if its key is listed; for
                            // example a list of just menu:copyUrl and menu:refresh leaves copy and
                            // refresh visible and hides both WeChat entries and open-in-browser.
                            if (menuItems != null && menuItems.size() > 0) {
                                //"menu:share:wxTimeline" -> 朋友圈
                                //"menu:copyUrl" -> 复制链接
                                //"menu:openWithBrowser" -> 使用外部浏览器打开
                                //"menu:share:wxMessage" -> 分享给朋友
                                tvWechat.setVisibility(menuItems.contains("menu:share:wxMessage") ? View.VISIBLE : View.GONE);
                                tvWechatCircle.setVisibility(menuItems.contains("menu:share:wxTimeline") ? View.VISIBLE : View.GONE);
                                tvCopyUrl.setVisibility(menuItems.contains("menu:copyUrl") ? View.VISIBLE : View.GONE);
                                tvOpenBrowser.setVisibility(menuItems.contains("menu:openWithBrowser") ? View.VISIBLE : View.GONE);
                                tvRefresh.setVisibility(menuItems.contains("menu:refresh") ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
        }
        shareDialog.show();

    }

    @Override
    public void onClick(View v) {
        // Each share-menu entry runs its action and then closes the dialog; cancel only closes it.
        int vid = v.getId();
        if (vid == R.id.share_circle) {
            shareToWechat(true);
            dismissShareMenu();
        } else if (vid == R.id.share_wechat) {
            shareToWechat(false);
            dismissShareMenu();
        } else if (vid == R.id.share_copy) {
            copyUrl();
            dismissShareMenu();
        } else if (vid == R.id.share_open_browser) {
            // Null makes openInBrowser fall back to currentUrl.
            openInBrowser(null);
            dismissShareMenu();
        } else if (vid == R.id.share_refresh) {
            reloadPage();
            dismissShareMenu();
        } else if (vid == R.id.share_cancel) {
            dismissShareMenu();
        }
    }

    /**
     * Does nothing if the menu has never been opened.
     */
    void dismissShareMenu() {
        if (null != shareDialog) {
            shareDialog.dismiss();
        }
    }

    void shareToWechat(boolean circle) {
    }

    private void copyUrl() {
        // Nothing is copied before a page has started loading.
        if (currentUrl == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the app name and the clip text is the current page URL.
        ClipData clipData = ClipData.newPlainText(getResources().getString(R.string.app_name), currentUrl);
        cm.setPrimaryClip(clipData);
    }

    private void openInBrowser(String url) {
        // A null or empty argument means the current page; if that is also null, nothing opens.
        if (TextUtils.isEmpty(url)) {
            url = this.currentUrl;
        }
        if (url != null) {
            ApkIntents.openBrowser(this, url);
        }
    }

    private void reloadPage() {
        webView.reload();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        event.getCode();
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Receives the bridge and page events raised by TWebView and maps them onto this activity's
     * views and fields. Handlers that keep the page waiting answer by filling the BridgeMessage
     * and passing it to webView.evaluateCallback. The activity passed to the constructor is used
     * only in onReceivedTitle.
     */
    public class JsBridgeHandler implements TWebView.WebEventListener {

        Activity activity;

        public JsBridgeHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onMenuInit(boolean rightViewVisible, List<String> menuItems, boolean barVisible, boolean backToClose, boolean shouldInterceptGoBack) {
            LogUtils.d("Web.init: " + rightViewVisible);
            // Stores the page's menu config; showShareMenu's bind listener reads the list later.
            WebActivity.this.rightViewVisible = rightViewVisible;
            WebActivity.this.menuItems = menuItems;
            // barVisible selects style 0 (shown, with listeners) or style 2 (hidden).
            if (barVisible) {
                setupTitleBar(0);
            } else {
                setupTitleBar(2);
            }
            // The right button, which opens the share menu under style 0, follows the page's
            // rightViewVisible flag.
            titleBar.getRightView().setVisibility(rightViewVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onShareData(BridgeMessage bridge, ShareData data) {
            LogUtils.d("Web.doShare: " + data.config.type);
        }

        /**
         * 处理登录，返回登录的相关信息
         */
        @Override
        public void onLogin(String tjFrom, BridgeMessage bridge) {
            LogUtils.d("Web.login: " + tjFrom);
            // Answers at once with fixed literal values: uid 1 plus constant token, nickname and
            // avatar strings.
            bridge.putString("token", "fake token");
            bridge.putInt("uid", 1);
            bridge.putString("nickname", "nickname");
            bridge.putString("avatar", "....");
            webView.evaluateCallback(bridge);
        }

        @Override
        public void onCustomLightLogin(String tjFrom, String mainColor, BridgeMessage bridge) {
            LogUtils.d("Web.passiveLogin: " + tjFrom);
        }

        @Override
        public void onVerifyToken(BridgeMessage bridge) {
            LogUtils.d("Web.verifyToken.... ");
        }

        /**
         * 绑定微信
         */
        @Override
        public void onBindWeixin(BridgeMessage bridge) {
            LogUtils.d("Web.bindWeixin..... ");
            // Stored before WechatHelper sends the request, so the WeChat login result can be
            // returned to the page.
            pendingBindBridge = bridge;
            WechatHelper.sendLoginRequest();
        }

        @Override
        public void onBindPhone(BridgeMessage bridge) {
            LogUtils.d("Web.bindPhone.....");
        }

        @Override
        public void onHadBoundPhone(BridgeMessage bridge) {
            LogUtils.d("Web.hadBoundPhone.....");
        }

        @Override
        public void onScanQRCode(BridgeMessage bridge) {
            LogUtils.d("Web.scanQRCode...... ");
        }

        @Override
        public void onChooseImage(int cameraId, BridgeMessage bridge) {
            LogUtils.d("Web.chooseImage: " + cameraId);
            // 拍照（cameraId 为摄像头 id），纠正角度、裁剪后上传，上传地址回调给网页
            pendingImageBridge = bridge;
            // A timestamped file name keeps each capture separate; onActivityResult reads this
            // same path again for request 201.
            imagePath = PathUtils.getExternalAppPicturesPath() + File.separator + System.currentTimeMillis() + ".jpg";
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT, the camera writes the full image to this file through the URI
            // from FileIntentUtils, instead of returning a thumbnail in the result intent.
            i.putExtra(MediaStore.EXTRA_OUTPUT, FileIntentUtils.getUri(WebActivity.this, i, new File(imagePath), true));
            i.putExtra("android.intent.extras.CAMERA_FACING", cameraId);
            // The result arrives in onActivityResult as request 201.
            startActivityForResult(i, 201);
        }

        @Override
        public void onTakeCertificatePicture(int type, int isFront, BridgeMessage bridge) {
            LogUtils.d("Web.takeCertificatePicture: " + type + ", " + isFront);
        }

        @Override
        public void onGetLocation(BridgeMessage bridge) {
            LogUtils.d("Web.getLocation..... ");
        }

        @Override
        public boolean shouldOverrideUri(Uri uri) {
            LogUtils.d("Web.unhandledAction: " + uri.toString());
            // Returns false for every URI after logging it.
            return false;
        }

        @Override
        public void onCloseWebView(BridgeMessage callbackBridge) {
            LogUtils.d("Web.closeWebView..... ");
            // finish() does not end the activity synchronously, so webView can still be used for
            // the callback on the next line.
            finish();
            webView.evaluateCallback(callbackBridge);
        }

        @Override
        public void onTitleBarVisible(boolean visible, BridgeMessage bridge) {
            LogUtils.d("Web.handleTitleBar: " + visible);
            // Shows or hides the bar directly, without changing its listeners or style.
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPullRefresh(boolean refreshable, BridgeMessage bridge) {
            LogUtils.d("Web.pullToRefresh: " + refreshable);
        }

        /**
         * 打开内部浏览器访问指定的链接
         */
        @Override
        public void onOpenInnerBrowser(String url, BridgeMessage callbackBridge) {
            LogUtils.d("Web.openInnerBrowser: " + url);
            // Opens the link in a new WebActivity with the default title and style, and answers
            // the page right away without waiting for that page.
            WebActivity.start(WebActivity.this, url);
            webView.evaluateCallback(callbackBridge);
        }

        @Override
        public void onOpenWithWechatBrowser(String url, BridgeMessage callbackBridge) {
            LogUtils.d("Web.openWithWechatBrowser: " + url);
        }

        @Override
        public void onPayRequested(String price, String orderNum, String channels, String callbackUrl, BridgeMessage bridgeMessage, boolean payDirectly) {
            LogUtils.d("Web.pay: " + price + ", " + orderNum + ", " + channels + ", " + callbackUrl);
        }

        @Override
        public void onAnalyticsEvent(String eventId, String label) {
            LogUtils.d("Web.analytics: " + eventId + ", " + label);
        }

        @Override
        public void onSetTitle(String title) {
            LogUtils.d("Web.uiSetTitle: " + title);
            // Changes the activity title; onPageFinished later replaces it with the loaded page's
            // own title.
            setTitle(title);
        }

        @Override
        public void onSetTitleBarMenu(String btnTitle, String btnImg, String callbackFun, BridgeMessage callbackBridge) {
            LogUtils.d("Web.uiSetTitleBarMenu: " + btnTitle + ", " + btnImg + ", " + callbackFun);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Applies the same rule as the chrome client in initViews: the bar is shown below 100
            // and hidden at 100.
            LogUtils.d("Web.onProgressChanged: " + progress);
            (WebActivity.this).progressBar.setProgress(progress);
            (WebActivity.this).progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.d("Web.onReceivedError: " + errorCode + ", " + description + ", " + failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d("Web.onPageStarted: " + url);
            // Also set in onPageFinished, so copy and open-in-browser always use the newest URL.
            currentUrl = url;
        }

        @Override
        public WebResourceResponse shouldInterceptUrl(WebView view, String url) {
            LogUtils.d("Web.shouldInterceptRequest: " + url);
            // Returns null for every URL after logging it.
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            LogUtils.d("Web.shouldInterceptRequest2...");
            // Returning null, as with WebView's shouldInterceptRequest, lets the WebView load the
            // resource itself.
            return null;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtils.d("Web.onReceivedSslError...");
        }

        @Override
        public void onReceivedTitle(WebView view, String text) {
            // Stores the text only in the activity's title field. The visible title changes in
            // onPageFinished and onSetTitle.
            LogUtils.d("Web.onReceivedTitle: " + text);
            ((WebActivity) activity).title = text;
        }

        @Override
        public String onOverrideUrlLoading(WebView view, String url, boolean pageFinished) {
            LogUtils.d("Web.shouldOverrideUrlLoading: " + url + ", " + pageFinished);
            // Returns the received URL unchanged.
            return url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.d("Web.onPageFinished: " + url);
            // The page's own title replaces the intent title once loading finishes.
            setTitle(view.getTitle());
            currentUrl = url;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            LogUtils.d("Web.onShowFileChooser2....");
            // Keeps the callback so onActivityResult or cancelFileChooser can answer it; returning
            // true tells the WebView that this handler will answer.
            WebActivity.this.filePathCallback = filePathCallback;
            pickImage();
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            LogUtils.d("Web.onPermissionRequest...");
        }

        @Override
        public void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
            LogUtils.d("Web.onGeolocationPermissionsShowPrompt: " + origin);
        }

        @Override
        public void onChangeStatusBar(String style, BridgeMessage bridge) {
            LogUtils.d("Web.changeStatusBar: " + style);
            // Style 1 also makes the status bar transparent over the content, style 2 clears all
            // system UI flags, and styles 3 and 4 only differ in the two flags passed. Any other
            // value changes nothing.
            if ("1".equals(style)) {
                WebActivity.this.setStatusBarStyle(false, true);
                StatusBarUtil.setTransparentForImageView(WebActivity.this, null);
            } else if ("2".equals(style)) {
                WebActivity.this.setSystemUiFlags(0);
            } else if ("3".equals(style)) {
                WebActivity.this.setStatusBarStyle(true, false);
            } else if ("4".equals(style)) {
                WebActivity.this.setStatusBarStyle(false, false);
            }
        }

        @Override
        public void onGetStatusBarHeight(BridgeMessage bridge) {
            LogUtils.d("Web.getStatusBarHeight....");
            // Reports the status bar height under the key height and answers at once.
            bridge.putInt("height", BarUtils.getStatusBarHeight());
            webView.evaluateCallback(bridge);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }

        /**
         * 展示插屏广告，adName 为空时使用默认广告位
         */
        @Override
        public void onShowInterstitial(int type, String adName, BridgeMessage finishedBridge) {
            // Only type 0 shows an ad, and an empty adName uses TopOnManager.intUnit. The bridge
            // is answered right away for any type, without waiting for the ad to close.
            if (0 == type) {
                String placementId = TextUtils.isEmpty(adName) ? TopOnManager.intUnit : adName;
                TopOnManager.showInterstitial(WebActivity.this, placementId, new SimpleInterstitialListener());
            }
            webView.evaluateCallback(finishedBridge);
        }

        /**
         * 展示全屏广告
         *
         * @param type           广告类型
         * @param adName         广告位Id
         */
        @Override
        public void onShowFullscreen(int type, String adName, BridgeMessage callbackBridge) {
            // Same flow as onShowInterstitial, with intFullscreenUnit as the default placement;
            // both paths call showInterstitial.
            if (0 == type) {
                String placementId = TextUtils.isEmpty(adName) ? TopOnManager.intFullscreenUnit : adName;
                TopOnManager.showInterstitial(WebActivity.this, placementId, new SimpleInterstitialListener());
            }
            webView.evaluateCallback(callbackBridge);
        }

        /**
         * 展示激励视频：播放结果回调1，加载失败-1，播放失败-2
         */
        @Override
        public void onShowRewardedVideo(int type, String name, String adScene, BridgeMessage originalBridge, final BridgeMessage callbackBridge) {
            // For type 0, an empty name falls back to rewardVideoUnit and callbackBridge later
            // gets a result from the listener below. originalBridge is answered immediately for
            // any type, so type 0 gets two replies and any other type gets one.
            if (0 == type) {
                String placementId = TextUtils.isEmpty(name) ? TopOnManager.rewardVideoUnit : name;
                TopOnManager.showRewardVideo(WebActivity.this, placementId, new RewardVideoListener() {
                    @Override
                    public void onRewardedVideoResult(ATAdInfo entity, String scene, boolean isReward) {
                        super.onRewardedVideoResult(entity, scene, isReward);
                        // Result 1 is sent whenever this callback runs, whatever isReward is.
                        callbackBridge.setResult(1);
                        webView.evaluateCallback(callbackBridge);
                    }

                    @Override
                    public void onRewardedVideoAdFailed(AdError adError) {
                        super.onRewardedVideoAdFailed(adError);
                        callbackBridge.setResult(-1);
                        webView.evaluateCallback(callbackBridge);
                    }

                    @Override
                    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                        super.onRewardedVideoAdPlayFailed(adError, entity);
                        callbackBridge.setResult(-2);
                        webView.evaluateCallback(callbackBridge);
                    }
                }, adScene);
            }
            webView.evaluateCallback(originalBridge);
        }

        @Override
        public void onShowAwardPop(int awardType, String taskCode, int awardAmount, int awardSent, int doubleCount, int showClose, int showGiveup, int showStatus, int adType, int adDelayRate, int adClickRate, String adScene, BridgeMessage callback, BridgeMessage awardCallback) {
        }

        @Override
        public void onAddLocalNotification(String identifier, String title, String subtitle, String url, String startDate, String endDate, Boolean repeat, BridgeMessage bridge) {

        }

        @Override
        public void onAlertMessageWithAds(String url, String content, String checkTitle, String checkTitleColor, String checkBackgroundColor, BridgeMessage bridge) {

        }

        @Override
        public void onFaceLive(String tid, String idcardTid, String action, String timeout, BridgeMessage bridgeMessage) {

        }

        @Override
        public void onDownloadAndInstallApp(String url, String packageName, BridgeMessage callback, BridgeMessage installCallback) {

        }

        @Override
        public void onCustomAlertWithAds(String param, BridgeMessage showCallback, BridgeMessage clickCallback) {

        }

        @Override
        public void onTokenMissing(Uri uri) {
        }

        @Override
        public void onPreLoadAds(String adsId) {
        }

        @Override
        public void onGamePlayResult(String id, String rewardContent, String rewardTitle, String rewardDescription, BridgeMessage bridge) {
        }

        @Override
        public void onFaceBank(String tid, String isConfirm, BridgeMessage bridge) {
        }

        @Override
        public void onPreShow(String param, BridgeMessage showCallback, BridgeMessage clickCallback) {
        }

        @Override
        public void onFaceIdCard(String tid, String side, BridgeMessage bridge) {
        }

        @Override
        public void onPostCheckUrl(String url, String body, BridgeMessage bridge) {
        }

        @Override
        public void onGetOpenId(String appId, BridgeMessage bridge) {
        }

        @Override
        public void onAuthorize(String appId, BridgeMessage bridge) {
        }

        @Override
        public void onBannerAdCheck(String value, BridgeMessage bridge) {
        }

        @Override
        public void onBannerAdShow(String value, BridgeMessage bridge) {
        }

        @Override
        public void onContainLocalNotification(String value, BridgeMessage bridge) {
        }

        @Override
        public void onBannerAdHide(BridgeMessage bridge) {
        }

        @Override
        public void onEncourageVideoCheck(String value, BridgeMessage bridge) {
        }

        @Override
        public void onCheckLogin(BridgeMessage bridge) {
        }

        @Override
        public void onEncourageVideoPlay(String value, BridgeMessage bridge) {
        }

        @Override
        public void onFaceLicense(BridgeMessage bridge) {
        }

        @Override
        public void onRemoveLocalNotification(String value, BridgeMessage bridge) {
        }

        @Override
        public void onOpenApiCloseWebView(BridgeMessage bridge) {
        }

        @Override
        public void onOpenApiLogin(BridgeMessage bridge) {
        }

        @Override
        public void onPickAddressBookPeople(BridgeMessage bridge) {
        }

        @Override
        public void onUploadAddressBook(BridgeMessage bridge) {
        }

        @Override
        public void onUploadCallRecords(BridgeMessage bridge) {
        }

        @Override
        public void onUploadDeviceInfo(BridgeMessage bridge) {
        }
    }


    /**
     * Gallery pick for the page's file input. If no app can handle ACTION_PICK, the chooser is
     * answered with null right away so the page is not left waiting.
     */
    void pickImage() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        if (i.resolveActivity(getPackageManager()) == null) {
            ToastUtils.showLong("请检查系统相册是否可用");
            cancelFileChooser();
        } else {
            // The result comes back as request 101.
            startActivityForResult(i, 101);
        }
    }

    /**
     * 网页的文件选择器没有得到图片
     */
    private void cancelFileChooser() {
        if (null != filePathCallback) {
            // Null tells the page that no file was chosen; clearing the field keeps a later result
            // from answering the same callback again.
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Camera output path set by onChooseImage and read back for request 201.
     */
    String imagePath;
    /**
     * Crop output path, recorded for request 201 and uploaded for request 301.
     */
    String croppedPath;
    /**
     * URL of the most recent successful upload.
     */
    String uploadedUrl;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result answers the file chooser only for request 101; for requests
        // 201 and 301 the waiting image bridge gets no reply.
        if (resultCode != RESULT_OK) {
            if (requestCode == 101) {
                cancelFileChooser();
            }
            return;
        }
        if (requestCode == 201) {
            // 纠正旋转角度后裁剪
            File f;
            // A degree of 0 means the photo is used as saved; any other value is rotated into a
            // new file first.
            int degree = ImageUtils.readPictureDegree(imagePath);
            if (degree != 0) {
                ToastUtils.showLong("图片处理中");
                // The rotated copy is saved as a new timestamped PNG, and that file, not the
                // original JPEG, goes to the crop step.
                Bitmap bitmap = ImageUtils.rotateBitmap(imagePath, degree);
                String name = System.currentTimeMillis() + ".png";
                String rotatedPath = PathUtils.getExternalAppPicturesPath() + File.separator + name;
                ImageUtils.saveBitmap(bitmap, PathUtils.getExternalAppPicturesPath() + File.separator, name);
                f = new File(rotatedPath);
            } else {
                f = new File(imagePath);
            }
            // Stops if the file to crop does not exist, for example when the camera wrote nothing.
            if (!f.isFile()) return;

            // croppedPath is recorded before cropping starts so the 301 branch can upload it; the
            // crop requests a 1:1 aspect and a 640 by 640 output.
            String name = System.currentTimeMillis() + ".png";
            croppedPath = PathUtils.getExternalAppPicturesPath() + File.separator + name;
            ImageUtils.cropImage(this, f, 1, 1, 640, 640, PathUtils.getExternalAppPicturesPath(), name);
        } else if (requestCode == 301) {
            // 裁剪完成，上传
            uploadFile(new File(croppedPath));
        } else if (requestCode == 101) {
            // 相册选图，回传给网页的文件选择器
            if (null != data && null != data.getData()) {
                String filePath = null;
                Uri uri = data.getData();
                String uriStr = uri.toString();
                if (uriStr.contains("content")) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri,
                            filePathColumn, null, null, null);
                    // A null cursor leaves filePath null, which is then reported below as a load
                    // failure.
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        cursor.moveToFirst();
                        filePath = cursor.getString(columnIndex);
                        cursor.close();
                    }
                } else {
                    filePath = uri.getPath();
                }
                // Without a path, the chooser is answered with null so the page stops waiting.
                if (null == filePath) {
                    ToastUtils.showShort("图片加载失败");
                    cancelFileChooser();
                    return;
                }
                File f = new File(filePath);
                if (null != filePathCallback) {
                    Uri[] values = new Uri[]{Uri.fromFile(f)};
                    filePathCallback.onReceiveValue(values);
                    filePathCallback = null;
                }
            } else {
                // A result with no data or no URI counts as a failure and cancels the chooser.
                ToastUtils.showLong("图片加载失败");
                cancelFileChooser();
            }
        }
    }

    /**
     * Uploads the cropped image and shows a loading indicator until either callback hides it.
     * Success sends the URL under the key url to pendingImageBridge, and failure sends it result
     * -1.
     */
    void uploadFile(File image) {
        showLoading("上传中...");
        ApiClient.uploadFile(image, new IDataBack() {
            // Not an interface override; onSuccess forwards here after casting the result to
            // Photo.
            public void onUploaded(Photo photo) {
                uploadedUrl = photo.url;
                if (pendingImageBridge != null) {
                    pendingImageBridge.put("url", uploadedUrl);
                    webView.evaluateCallback(pendingImageBridge);
                }
                ToastUtils.showShort("上传成功");
                (WebActivity.this).hideLoading();
            }

            @Override
            public void onSuccess(Object data) {
                // The cast expects ApiClient to deliver a Photo as the success data.
                onUploaded((Photo) data);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (pendingImageBridge != null) {
                    pendingImageBridge.setResult(-1);
                    webView.evaluateCallback(pendingImageBridge);
                }
                ToastUtils.showShort("上传失败");
                (WebActivity.this).hideLoading();
            }
        });
    }

}
