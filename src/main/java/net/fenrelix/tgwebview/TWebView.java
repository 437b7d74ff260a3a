package net.fenrelix.tgwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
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

import com.blankj.utilcode.util.LogUtils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import net.fenrelix.tgwebview.bridge.core.BaseBridge;
import net.fenrelix.tgwebview.bridge.impl.MessageCenterBridge;
import net.fenrelix.tgwebview.helper.AppHelper;

/**
 * WebView that owns its client, chrome client and JS bridge, and routes all their events to one
 * WebEventListener. Clients can be swapped only through setTWebViewClient and setTWebChromeClient.
 */
public class TWebView extends WebView {
    private Map<String, String> appNames;
    private JsBridgeWebViewClient webViewClient;
    private TChromeClient chromeClient;
    private BaseBridge jsBridge;
    private String userAgent;

    public TWebView(Context context) {
        super(context);
        // appNames must exist before initView, which fills it and then reads it while building the
        // first cookies.
        appNames = new HashMap<>();
        extraHeaders = new HashMap<>();
        initView(context);
    }

    public TWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appNames = new HashMap<>();
        extraHeaders = new HashMap<>();
        initView(context);
    }

    public TWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appNames = new HashMap<>();
        extraHeaders = new HashMap<>();
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        appNames = new HashMap<>();
        extraHeaders = new HashMap<>();
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        appNames = new HashMap<>();
        extraHeaders = new HashMap<>();
        initView(context);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    private void initView(Context context) {
        // Order matters here. The web client must be installed before setCookies, which hands the
        // cookies to it, and userAgent is captured before any URL changes it.
        registerAppNames();
        setVerticalScrollbarOverlay(true);
        WebSettings settings = getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启DomStorage缓存
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, an https page never loads http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setTWebViewClient(new JsBridgeWebViewClient(context));
        setTWebChromeClient(new TChromeClient());
        setDownloadListener(new TDownloadListener(context));
        setJSBridge(new MessageCenterBridge(this));
        // Removes these interface names so pages cannot call them on this view.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        // This is the untouched default agent. applyUserAgent restores it for each URL that lacks
        // cl_f_ua=1.
        userAgent = settings.getUserAgentString();
        // emptyLogin is true, so the initial set has no tang_isLogin or tang_acToken cookie, only
        // the stored auth value and the app and device cookies.
        setCookies(true, null, null);
    }

    /**
     * Only attaches the bridge. The bridge receives the event listener from setEventListener, not
     * here.
     */
    public void setJSBridge(BaseBridge jsBridge) {
        this.jsBridge = jsBridge;
        if (jsBridge != null) {
            jsBridge.attach();
        }
    }

    public BaseBridge getJSBridge() {
        return jsBridge;
    }

    @Override
    public JsBridgeWebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    public void loadUrl(String url) {
        // Empty or null URLs are ignored and the current page stays.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Headers come only from this URL's cl_head_json, so those of the previous load must not
        // carry over.
        extraHeaders.clear();
        Uri uri = Uri.parse(url);
        // Only http and https URLs are rewritten. Other schemes, including javascript:, load as
        // given with no extra headers.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            applyUserAgent(uri);
            String cleanUrl = handleQueryParams(uri);
            if (cleanUrl != null) {
                url = cleanUrl;
            }
        }
        if (extraHeaders.size() > 0) {
            super.loadUrl(url, extraHeaders);
        } else {
            super.loadUrl(url);
        }
    }

    public void applyUserAgent(Uri uri) {
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            String appName;
            // Example: with cl_f_ua=1 and package net.fenrelix.weather, the agent becomes
            // "<default> LuckyWeather/<versionName>". Any other value resets it to the default
            // captured in initView.
            boolean useDefaultUserAgent = !"1".equals(uri.getQueryParameter("cl_f_ua"));
            WebSettings settings = getSettings();
            if (useDefaultUserAgent) {
                settings.setUserAgentString(userAgent);
            } else {
                String pkg = getContext().getPackageName();
                appName = appNames.get(pkg);
                if (TextUtils.isEmpty(appName)) {
                    appName = com.blankj.utilcode.util.AppUtils.getAppName();
                    if (TextUtils.isEmpty(appName)) {
                        // The name comes from the map entry first, then the app label, then this
                        // fixed name.
                        appName = "sample.example";
                    }
                }
                settings.setUserAgentString(userAgent + " " + appName + "/" + com.blankj.utilcode.util.AppUtils.getAppVersionName());
            }
        }
    }

    private void registerAppNames() {
        appNames.put("net.fenrelix.luckycalendar", "LuckyCalendar");
        appNames.put("net.fenrelix.calendar", "LuckyCalendar");
        appNames.put("net.fenrelix.weather", "LuckyWeather");
        appNames.put("net.fenrelix.wifi", "LuckyWifi");
        appNames.put("net.fenrelix.charge", "LuckyCharge");
        appNames.put("net.fenrelix.answer", "AnswerKing");
    }

    /**
     * Set on every http or https loadUrl from cl_storage_tmp_value, and null when the last such
     * URL lacked it.
     */
    private String storageTmpValue;

    public String getStorageTmpValue() {
        return storageTmpValue;
    }

    /**
     * Holds headers for the current loadUrl call only; they are rebuilt from cl_head_json each
     * time.
     */
    private Map<String, String> extraHeaders;

    /**
     * Ignored so outside code cannot replace the client and cut the listener wiring. Use
     * setTWebViewClient instead.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        //do nothing
    }

    public void setTWebViewClient(JsBridgeWebViewClient client) {
        // The old client is detached first so it stops forwarding events to the listener.
        if (webViewClient != client) {
            if (webViewClient != null) {
                webViewClient.setListener(null);
            }
            webViewClient = client;
            if (webViewClient != null) {
                webViewClient.setListener(eventListener);
            }
            super.setWebViewClient(webViewClient);
        }
    }

    /**
     * Ignored for the same reason as setWebViewClient. Use setTWebChromeClient instead.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        //do nothing
    }

    public void setTWebChromeClient(TChromeClient client) {
        if (chromeClient != client) {
            if (chromeClient != null) {
                chromeClient.setListener(null);
            }
            chromeClient = client;
            if (chromeClient != null) {
                chromeClient.setListener(eventListener);
            }
            super.setWebChromeClient(chromeClient);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // super is called directly because the overridden setters ignore every call. After this,
        // applyCookies must not run, since webViewClient is null.
        super.setWebViewClient(null);
        super.setWebChromeClient(null);
        eventListener = null;
        webViewClient = null;
        chromeClient = null;
    }

    private WebEventListener eventListener;

    /**
     * This is the only place the listener reaches the bridge. Clients installed later pick up the
     * same field, so the call order against the client setters does not matter.
     */
    public void setEventListener(WebEventListener eventListener) {
        this.eventListener = eventListener;
        if (webViewClient != null) {
            webViewClient.setListener(this.eventListener);
        }
        if (chromeClient != null) {
            chromeClient.setListener(this.eventListener);
        }
        if (jsBridge != null) {
            jsBridge.setListener(this.eventListener);
        }
    }

    @Deprecated
    public void setLoginInfoExtended(String uid, String token, String appId, String appDomain) {
        // emptyLogin is false, so tang_isLogin is written, as "false" when uid is empty.
        applyCookies(false, uid, token, appId, appDomain);
    }

    public void setLoginInfo(String uid) {
        applyCookies(false, uid, null, null, null);
    }

    void setCookies(boolean emptyLogin, String uid, String token) {
        applyCookies(emptyLogin, uid, token, null, null);
    }

    void applyCookies(boolean emptyLogin, String uid, String token, String appId, String appDomain) {
        // The auth value is reread from the private prefs on every call, so a change there takes
        // effect at the next cookie update.
        SharedPreferences sp = getContext().getSharedPreferences("tang_auth_cookie_pref", Context.MODE_PRIVATE);
        String authValue = sp.getString("tang_auth_value", null);
        List<HttpCookie> cookies = buildCookies(getContext(), emptyLogin, uid, token, authValue, appId, appDomain);
        // The same list goes to the client and to the cookie sync. webViewClient must be non-null
        // here.
        webViewClient.setCookies(cookies);
        WebUtils.syncCookies(this, cookies);
    }

    /**
     * Skips callbacks that have no id or were already invoked. With keepCallback set, invoked
     * stays false, so the page's callback can fire again.
     */
    public synchronized void evaluateCallback(BridgeMessage callback) {
        if (callback == null || callback.callbackId == null || callback.invoked) {
            return;
        }
        String val = callback.toJson();
        LogUtils.d(val);
        // Example: callbackId "7" runs "__MCL_CALLBACK_7(<json>);" in the page.
        TWebView.evaluateScript(this, String.format("__MCL_CALLBACK_%s(%s);", callback.callbackId, val));
        if (!callback.keepCallback) {
            callback.invoked = true;
        }
    }

    public static void evaluateScript(WebView webView, String script) {
        if (script == null || script.isEmpty()) {
            return;
        }
        // Runs only on the main thread; a call from any other thread does nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);
            } else {
                // Before KitKat the script goes through loadUrl. On a TWebView that hits the
                // overridden loadUrl, which clears extraHeaders but leaves a javascript: URL as
                // is.
                webView.loadUrl("javascript:" + script);
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    private String handleQueryParams(Uri uri) {
        LogUtils.d(uri.toString());
        // Overwritten on every call, so getStorageTmpValue reflects this URL even when the
        // parameter is absent or empty.
        storageTmpValue = uri.getQueryParameter("cl_storage_tmp_value");
        String headJson = uri.getQueryParameter("cl_head_json");
        boolean needModifyUserAgent = "1".equals(uri.getQueryParameter("cl_f_ua"));
        // cl_f_ua=1 alone is enough to rewrite the URL, since that parameter must be stripped too.
        boolean needRemoveParams = needModifyUserAgent;
        List<String> removeKeys = new ArrayList<>();
        if (storageTmpValue != null && !storageTmpValue.isEmpty()) {
            removeKeys.add("cl_storage_tmp_value");
            needRemoveParams = true;
        }
        if (headJson != null && !headJson.isEmpty()) {
            removeKeys.add("cl_head_json");
            needRemoveParams = true;
            // Each key becomes a header with its value as a string. Malformed JSON adds no
            // headers, but the parameter is still removed.
            try {
                JSONObject json = new JSONObject(headJson);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String val = json.optString(key);
                    extraHeaders.put(key, val);
                }
            } catch (Exception e) {
                //ignored
            }
        }
        if (needModifyUserAgent) {
            removeKeys.add("cl_f_ua");
        }
        // Returns null when nothing was stripped, so loadUrl keeps the original string.
        if (needRemoveParams) {
            return WebUtils.removeQueryParams(uri, removeKeys).toString();
        }
        return null;
    }

    private List<HttpCookie> buildCookies(Context context, boolean emptyLogin, String uid, String token, String authValue, String appId, String appDomain) {
        boolean hasLogin = !TextUtils.isEmpty(uid);
        String appName;
        String pkg = getContext().getPackageName();
        // Mapped names are lowercased, e.g. "LuckyWeather" becomes "luckyweather". An unmapped
        // package sends its app label as is, or "Other" when the label is empty.
        if (appNames.containsKey(pkg)) {
            appName = appNames.get(pkg).toLowerCase();
        } else {
            appName = com.blankj.utilcode.util.AppUtils.getAppName();
            if (TextUtils.isEmpty(appName)) {
                appName = "Other";
            }
        }
        HttpCookie appNameCookie = new HttpCookie("tang_appName", appName);
        HttpCookie appVerCookie = new HttpCookie("tang_appVersion", com.blankj.utilcode.util.AppUtils.getAppVersionName());
        HttpCookie devNameCookie = new HttpCookie("tang_device", android.os.Build.MODEL);
        HttpCookie osNameCookie = new HttpCookie("tang_osType", "android");
        HttpCookie osVerCookie = new HttpCookie("tang_osVersion", android.os.Build.VERSION.RELEASE);
        HttpCookie deviceIdCookie = new HttpCookie("tang_uuid", com.blankj.utilcode.util.DeviceUtils.getUniqueDeviceId());
        HttpCookie cuuidCookie = new HttpCookie("tang_cuuid", AppHelper.getCuuid(context));
        HttpCookie channelNameCookie = new HttpCookie("tang_appChannel", AppHelper.getChannel(context));
        List<HttpCookie> lst = new ArrayList<>();
        // tang_auth is sent only when the stored value is non-empty.
        if (!TextUtils.isEmpty(authValue)) {
            lst.add(new HttpCookie("tang_auth", authValue));
        }
        // emptyLogin leaves out both login cookies. Otherwise tang_isLogin is always sent, and
        // tang_acToken is sent only with a token, with an empty value when uid is empty.
        if (!emptyLogin) {
            lst.add(new HttpCookie("tang_isLogin", hasLogin ? "true" : "false"));
            if (!TextUtils.isEmpty(token)) {
                lst.add(new HttpCookie("tang_acToken", hasLogin ? token : ""));
            }
        }
        if (!TextUtils.isEmpty(appId)) {
            lst.add(new HttpCookie("tang_appId", appId));
        }
        if (!TextUtils.isEmpty(appDomain)) {
            lst.add(new HttpCookie("tang_appDomain", appDomain));
        }
        // The eight app and device cookies are always present, after the optional ones.
        lst.add(appNameCookie);
        lst.add(appVerCookie);
        lst.add(devNameCookie);
        lst.add(osNameCookie);
        lst.add(osVerCookie);
        lst.add(deviceIdCookie);
        lst.add(cuuidCookie);
        lst.add(channelNameCookie);
        return lst;
    }

    // region bridge script
    protected void injectBridgeScript(WebView webView) {
        if (webView == null) {
            return;
        }
        // Defines window.__TANG__JSBridge once per page. init and doShare send
        // "__TANG__JSBridge__<type>|<json>" through prompt(), which TChromeClient.onJsPrompt
        // decodes. shouldInterceptGoBack is true whenever TANG_SHOULD_INTERCEPT_GO_BACK is
        // defined, whatever its value. getShareImage takes the first img that has a src and
        // resolves a relative src against the page location.
        String script = "(function __TANG__InterceptJS(){" +
                "    if (typeof(window.__TANG__JSBridge)!='undefined') {" +
                "         console.log('window.__TANG__JSBridge is exist!!');" +
                "    } else {" +
                "        window.__TANG__JSBridge = {" +
                "             init:function() {" +
                "                 var param = { menuShow : window.TANG_SHOW_OPTION_MENU," +
                "                              menuItem : window.TANG_SHOW_MENU_ITEMS ," +
                "                              titleBarShow: window.TANG_HIDE_TITLE_BAR," +
                "                              backToClose : window.TANG_BACK_PRESS_TO_CLOSE," +
                "                              shouldInterceptGoBack : window.TANG_SHOULD_INTERCEPT_GO_BACK != undefined                                           };" +
                "                 prompt('__TANG__JSBridge__init|'+JSON.stringify(param));" +
                "             }," +
                "            doShare:function(callbackId,channel) {" +
                "                 var defaultMessage={};" +
                "                if (typeof(window.shareData) != 'undefined') {" +
                "                    defaultMessage.title = window.shareData.fTitle;" +
                "                   defaultMessage.desc = window.shareData.fContent;" +
                "                   defaultMessage.imgUrl = window.shareData.fImgUrl;" +
                "                   defaultMessage.link = window.shareData.fLink;" +
                "                } else {" +
                "                    defaultMessage.title = document.title;" +
                "                   defaultMessage.desc = window.location.host;" +
                "                   defaultMessage.imgUrl = window.__TANG__JSBridge.getShareImage();" +
                "                   defaultMessage.link = window.location.href;" +
                "                }" +
                "                 var param = { callbackId : callbackId," +
                "                              channel : channel," +
                "                              wxTimeline : window.TANG_SHARE_DATA_WXTIMELINE," +
                "                              wxMessage : window.TANG_SHARE_DATA_WXMESSAGE," +
                "                              qq : window.TANG_SHARE_DATA_QQ," +
                "                              sina : window.TANG_SHARE_DATA_SINA," +
                "                              sms : window.TANG_SHARE_DATA_SMS," +
                "                              defaultMessage : defaultMessage," +
                "                              extra : window.TANG_CUSTOM_CONFIG};" +
                "                 prompt('__TANG__JSBridge__doShare|'+JSON.stringify(param));" +
                "             }," +
                "            getShareImage:function(){var imgs=document.getElementsByTagName('img');var src='';if(imgs.length>0){for(var i=0;i<imgs.length;i++){if(imgs[i].getAttribute('src')){src=imgs[i].getAttribute('src');break}}if(src&&src.indexOf('http')==-1){if(src[0]=='/'){if(src[1]=='/'){src=window.location.protocol+src}else{src=window.location.protocol+'//'+window.location.host+src}}else{var path=window.location.pathname;sppath=path.split('/');path=path.replace(sppath[sppath.length-1],'');src=window.location.protocol+'//'+window.location.host+path+src}}}return src}" +
                "                   };" +
                "    }" +
                "})();";
        evaluateScript(webView, script);
    }
    // endregion

    public interface WebEventListener {
        boolean shouldOverrideUri(Uri uri);

        void onMenuInit(boolean visible, List<String> menuItems, boolean titleBarShow, boolean backToClose, boolean shouldInterceptGoBack);

        void onTakeCertificatePicture(int type, int isFront, BridgeMessage callback);

        void onShowAwardPop(int awardType, String taskCode, int awardAmount, int awardSent, int doubleCount, int showClose, int showGiveup, int showStatus, int adType, int adDelayRate, int adClickRate, String adScene, BridgeMessage callback, BridgeMessage awardCallback);

        void onShowRewardedVideo(int type, String placementId, String adScene, BridgeMessage callback, BridgeMessage resultCallback);

        void onShowInterstitial(int type, String placementId, BridgeMessage callback);

        void onChooseImage(int cameraId, BridgeMessage callback);

        void onAddLocalNotification(String identifier, String title, String subtitle, String url, String startDate, String endDate, Boolean repeat, BridgeMessage callback);

        void onAlertMessageWithAds(String url, String content, String checkTitle, String checkTitleColor, String checkBackgroundColor, BridgeMessage closeCallback);

        /**
         * callback is null when the page sent no callbackId.
         */
        void onShareData(BridgeMessage callback, ShareData shareData);

        void onFaceLive(String tid, String idcardTid, String action, String timeout, BridgeMessage callback);

        void onPayRequested(String price, String orderNum, String channels, String callbackUrl, BridgeMessage callback, boolean payDirectly);

        void onSetTitleBarMenu(String btnTitle, String btnImg, String callbackFun, BridgeMessage clickCallback);

        void onCustomLightLogin(String tjFrom, String mainColor, BridgeMessage callback);

        void onDownloadAndInstallApp(String url, String packageName, BridgeMessage callback, BridgeMessage installCallback);

        void onLogin(String tjFrom, BridgeMessage callback);

        void onCustomAlertWithAds(String param, BridgeMessage showCallback, BridgeMessage clickCallback);

        void onVerifyToken(BridgeMessage callback);

        void onTitleBarVisible(boolean visible, BridgeMessage callback);

        void onShowFullscreen(int type, String placementId, BridgeMessage callback);

        void onTokenMissing(Uri uri);

        void onPageStarted(WebView webView, String url, Bitmap bitmap);

        void onPageFinished(WebView webView, String url);

        void onReceivedTitle(WebView webView, String title);

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

        String onOverrideUrlLoading(WebView webView, String url, boolean pageFinished);

        void onAnalyticsEvent(String eventId, String label);

        WebResourceResponse shouldInterceptUrl(WebView webView, String url);

        WebResourceResponse shouldInterceptRequest(WebView webView, final WebResourceRequest request);

        void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);

        void onSetTitle(String title);

        void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        void onProgressChanged(WebView view, int newProgress);

        void onPermissionRequest(final PermissionRequest request);

        void onFaceIdCard(String tid, String side, BridgeMessage callback);

        void onOpenWithWechatBrowser(String url, BridgeMessage callback);

        void onBindPhone(BridgeMessage callback);

        void onPostCheckUrl(String url, String body, BridgeMessage callback);

        void onAuthorize(String appId, BridgeMessage callback);

        void onHadBoundPhone(BridgeMessage callback);

        void onGetOpenId(String appId, BridgeMessage callback);

        void onScanQRCode(BridgeMessage callback);

        void onBannerAdCheck(String ids, BridgeMessage callback);

        void onBannerAdHide(BridgeMessage callback);

        void onBannerAdShow(String ids, BridgeMessage callback);

        void onCheckLogin(BridgeMessage callback);

        void onChangeStatusBar(String status, BridgeMessage callback);

        void onCloseWebView(BridgeMessage callback);

        void onContainLocalNotification(String identifier, BridgeMessage callback);

        void onFaceLicense(BridgeMessage callback);

        void onEncourageVideoCheck(String ids, BridgeMessage callback);

        void onGetLocation(BridgeMessage callback);

        void onEncourageVideoPlay(String id, BridgeMessage callback);

        void onGetStatusBarHeight(BridgeMessage callback);

        void onRemoveLocalNotification(String identifier, BridgeMessage callback);

        void onOpenApiCloseWebView(BridgeMessage callback);

        void onOpenApiLogin(BridgeMessage callback);

        void onPickAddressBookPeople(BridgeMessage callback);

        void onUploadAddressBook(BridgeMessage callback);

        void onUploadCallRecords(BridgeMessage callback);

        void onUploadDeviceInfo(BridgeMessage callback);

        void onPreLoadAds(String adsId);

        void onGamePlayResult(String id, String rewardContent, String rewardTitle, String rewardDescription, BridgeMessage callback);

        void onFaceBank(String tid, String isConfirm, BridgeMessage callback);

        void onOpenInnerBrowser(String url, BridgeMessage callback);

        void onPreShow(String param, BridgeMessage showCallback, BridgeMessage clickCallback);

        void onBindWeixin(BridgeMessage callback);

        void onPullRefresh(boolean refreshable, BridgeMessage callback);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }
}
