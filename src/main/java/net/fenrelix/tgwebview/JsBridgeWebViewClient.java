/*
 * Turns navigations in a WebView into native actions and forwards page events, resource requests
 * and errors to one registered WebEventListener. A tangJSBridge URI names a host that selects a
 * group handler, a last path segment that names the action, a fragment that holds the call id, and
 * query parameters that hold arguments and further callback names. Each action either does its
 * work here (clipboard, intents, pickers, network reads) or forwards to the listener. Replies go
 * back to the page through sendResult, which only reaches a TWebView. The cookie list, the
 * listener and the pageFinished flag are instance state that later navigations read, so anything
 * that arrives before setListener finds no listener. Links with other schemes become system
 * intents for mailto, tel and sms; any other link may be rewritten by the listener before the
 * WebView loads it.
 */
package net.fenrelix.tgwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.LogUtils;

import net.fenrelix.tgwebview.helper.AppHelper;
import net.fenrelix.tgwebview.helper.DateUtils;
import net.fenrelix.tgwebview.helper.StreamUtils;
import net.fenrelix.tgwebview.helper.UriParams;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each bridge handler returns true when it consumed the URI. Otherwise it falls back to the
 * superclass decision, which by default returns false and lets the WebView load the URL itself.
 */
class JsBridgeWebViewClient extends WebViewClient {
    /**
     * Pushed into the WebView for trusted URLs and searched by handleTokenRequest. It may be null:
     * the one-argument constructor passes null. handleTokenRequest checks for null, while the sync
     * calls pass the list on unchanged.
     */
    private List<HttpCookie> cookies;

    /**
     * Looked up once in the constructor and shared by the vibration action and every ShakeListener
     * created for shakeItOff.
     */
    private Vibrator vibrator;
    /**
     * Fetched lazily on the first shakeItOff call and reused afterwards, so every later shake
     * registration goes to the same manager.
     */
    private SensorManager sensorManager;
    /**
     * Receives almost every decoded bridge action. While it is null, most listener-only actions
     * are still consumed (they return true) but do nothing, and several of them also skip the
     * acknowledgement on callId.
     */
    private TWebView.WebEventListener listener;
    /**
     * Used for system services, intents, toasts and dialogs. The openApp branch adds
     * FLAG_ACTIVITY_NEW_TASK only when this is an Application; the notification settings branch
     * always adds it.
     */
    private Context context;
    /**
     * Set to true by the first onPageFinished and never reset in this class. onOverrideUrlLoading
     * passes it on, so the listener can tell whether any page has finished loading yet.
     */
    private boolean pageFinished;


    /**
     * Builds a client without cookies, so the token lookup finds nothing and the cookie syncs
     * receive null.
     */
    public JsBridgeWebViewClient(Context ctx) {
        this(ctx, null);
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up in the next
     * cookie sync.
     */
    public JsBridgeWebViewClient(Context ctx, List<HttpCookie> cookie) {
        this.cookies = cookie;
        this.context = ctx;
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Replaces any earlier listener; the new one only sees events that arrive after this call.
     */
    public void setListener(TWebView.WebEventListener listener) {
        this.listener = listener;
    }

    /**
     * Injects the bridge script at load start so the page can reach it early, and pushes cookies
     * for trusted pages before the listener hears of the start. The script is injected again, and
     * initialised, in onPageFinished.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.d("onPageStarted: " + url);
        if (view instanceof TWebView) {
            ((TWebView) view).injectBridgeScript(view);
        }
        // Only URLs that WebUtils accepts as trusted get the cookie list; other pages load without
        // this sync.
        if (WebUtils.isTrustedUrl(url)) {
            WebUtils.syncCookies(view, this.cookies);
        }
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
        super.onPageStarted(view, url, favicon);
    }


    /**
     * Older overload that only has the URL string. A non-null listener response replaces the
     * resource; null falls through to the default, and the WebView fetches the resource normally.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (listener != null) {
            WebResourceResponse resourceResponse = listener.shouldInterceptUrl(view, url);
            if (resourceResponse != null) {
                return resourceResponse;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Lollipop and later overload, routed to a different listener method that receives the whole
     * WebResourceRequest (method, headers, frame) instead of just the URL.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (listener != null) {
            WebResourceResponse resourceResponse = listener.shouldInterceptRequest(view, request);
            if (resourceResponse != null) {
                return resourceResponse;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Checks run in this order: the token-page check for any scheme, then the bridge scheme, then
     * the mailto, tel and sms intents, then the listener's rewrite, and last the user-agent and
     * cookie setup for trusted URLs before the default decision. Returning true cancels the
     * WebView's own load.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String aUrl) {
        // A null URL skips all parsing and goes straight to the default decision.
        if (aUrl == null) {
            return super.shouldOverrideUrlLoading(view, aUrl);
        }
        LogUtils.d("shouldOverrideUrlLoading:" + aUrl);
        Uri uri = Uri.parse(aUrl);
        // Runs before any scheme test, so a plain HTTP token request on the login host is handled
        // before anything else sees it.
        if (handleTokenRequest(uri))
            return true;
        //region tangJSBridge://
        if ("tangJSBridge".equalsIgnoreCase(uri.getScheme())) {
            // The scheme test above ignores case, so an upper-case TANGJSBRIDGE scheme matches
            // too. view.getUrl() is the page currently shown in the view, not the bridge URI being
            // handled.
            String url = view.getUrl();
            // A bridge call runs only when the URI is itself an open bridge URI or the shown page
            // is trusted. Anything else goes to the default decision and is not executed.
            if (!(WebUtils.isOpenBridgeUri(uri) ||
                    WebUtils.isTrustedUrl(url))) {
                return super.shouldOverrideUrlLoading(view, aUrl);
            }
            String actionHost = uri.getHost();
            String callee = uri.getLastPathSegment();
            String callId = uri.getFragment();
            // --> ui
            if ("ui".equals(actionHost))
                return handleUiAction(callee, view, callId, uri, aUrl);


            // --> app
            if ("app".equals(actionHost))
                return handleAppAction(callee, view, callId, uri, aUrl);
            //-->data
            else if ("data".equals(actionHost)) {
                // Host names are compared exactly, so Data or UI would fall through to the
                // unknown-host branch at the end.
                return handleDataAction(callee, view, callId, uri, aUrl);
            }
            //-->device 接口
            else if ("device".equals(actionHost)) {
                return handleDeviceAction(callee, view, callId, uri, aUrl);
            }
            // -->ads 广告
            else if ("ads".equalsIgnoreCase(actionHost)) {
                // ads is the only host matched without regard to case.
                return handleAdsAction(callee, view, callId, uri, aUrl);
            }
            //--> face
            else if ("face".equals(actionHost))
                return handleFaceAction(callee, view, callId, uri, aUrl);
                //info:addressBook
            else if ("addressBook".equals(actionHost)) {
                // Both addressBook actions acknowledge callId first and then hand the listener a
                // message built from the named callback. An unknown callee falls back to the
                // default decision, unlike the upload host, which swallows unknown callees.
                if ("upload".equals(callee)) {
                    sendResult(view, BridgeMessage.of(callId));
                    String callback = uri.getQueryParameter("uploadCallBack");
                    if (listener != null)
                        listener.onUploadAddressBook(BridgeMessage.of(callback));
                } else if ("people".equals(callee)) {
                    sendResult(view, BridgeMessage.of(callId));
                    String callback = uri.getQueryParameter("addressBookCallBackName");
                    if (listener != null)
                        listener.onPickAddressBookPeople(BridgeMessage.of(callback));
                } else
                    return super.shouldOverrideUrlLoading(view, aUrl);
                return true;
            }
            //info:upload
            else if ("upload".equals(actionHost)) {
                // upload actions send no acknowledgement on callId. An unknown callee still
                // returns true, so the URI is consumed silently.
                if ("deviceInfo".equals(callee)) {
                    String callback = uri.getQueryParameter("deviceInfoCallBackName");
                    if (listener != null)
                        listener.onUploadDeviceInfo(BridgeMessage.of(callback));
                } else if ("callRecords".equals(callee)) {
                    String callback = uri.getQueryParameter("callRecordsCallBackName");
                    if (listener != null)
                        listener.onUploadCallRecords(BridgeMessage.of(callback));
                } else
                    return true;
                return true;
            }
            //info:openApi
            else if ("openApi".equals(actionHost)) {
                // openApi is the only recognised host that can return false. An unhandled callee
                // is reported to the listener, and the WebView is then allowed to go on with the
                // bridge URI.
                if (handleOpenApiAction(callee, view, callId, uri, aUrl)) {
                    return true;
                } else if (listener != null) {
                    listener.shouldOverrideUri(uri);
                }
                return false;
            }
            //本地通知
            else if ("localNotification".equals(actionHost)) {
                return handleLocalNotification(callee, view, callId, uri, aUrl);
            }
            //info:temp
            else if ("temp".equals(actionHost)) {
                // Acknowledges callId, then sends a second message on the tempParameterCallBack
                // name. That message carries the temporary value read straight from the TWebView;
                // a plain WebView adds no value, and sendResult drops the message anyway.
                if ("parameter".equals(callee)) {
                    sendResult(view, BridgeMessage.of(callId));
                    BridgeMessage msg = BridgeMessage.of(uri.getQueryParameter("tempParameterCallBack"));
                    if (view instanceof TWebView) {
                        msg.put("tempValue", ((TWebView) view).getStorageTmpValue());
                    }
                    sendResult(view, msg);
                } else
                    return true;
                return true;
            }
            // -->statusbar
            else if ("statusbar".equals(actionHost)) {
                return handleStatusBarAction(callee, view, callId, uri, aUrl);
            }
            // -->notification
            else if ("notification".equals(actionHost)) {
                return handleNotificationAction(callee, view, callId, uri, aUrl);
            } else if (listener != null) {
                listener.shouldOverrideUri(uri);
            }
            return true;
        }
        //endregion
        // Otherwise allow the OS to handle things like tel, mailto, etc.
        //邮件
        else if ("mailto".equals(uri.getScheme())) {
            // MailTo.parse splits the link into address, subject, body and cc. The single To
            // string becomes a one-element EXTRA_EMAIL array.
            MailTo mailTo = MailTo.parse(aUrl);
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            emailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
            // The message/rfc822 type limits the matching activities to ones that accept a mail
            // message.
            emailIntent.setType("message/rfc822");
            // resolveActivity guards startActivity. Without a handler a toast is shown, but the
            // link is still consumed, so the WebView never tries to load a mailto page. The tel
            // and sms branches below follow the same pattern.
            if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(emailIntent);
            } else {
                Toast.makeText(context, "没有找到邮件程序", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        //电话
        else if ("tel".equals(uri.getScheme())) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(aUrl));
            if (dialIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(dialIntent);
            } else {
                Toast.makeText(context, "没有找到电话程序", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        //信息
        else if ("sms".equals(uri.getScheme())) {
            // ACTION_SENDTO with the sms URI opens a messaging app addressed to that number.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(aUrl));
            if (smsIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(smsIntent);
            } else {
                Toast.makeText(context, "没有找到短信程序", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (listener != null) {
            // The listener may rewrite the URL, and an empty or null result cancels the
            // navigation. Links with mailto, tel and sms never reach this hook, and without a
            // listener the original URL is kept.
            aUrl = listener.onOverrideUrlLoading(view, aUrl, pageFinished);
            if (TextUtils.isEmpty(aUrl))
                return true;
        }
        // The trust check uses the possibly rewritten string, while applyUserAgent receives the
        // Uri parsed from the original one. Cookies are pushed before the default decision so that
        // the load can carry them.
        if (WebUtils.isTrustedUrl(aUrl)) {
            if (view instanceof TWebView) {
                ((TWebView) view).applyUserAgent(uri);
            }
            WebUtils.syncCookies(view, cookies);
        }
        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    /**
     * Marks that a page has finished and flushes cookies. It re-injects the bridge script and
     * calls its init function every time a page finishes, and tells the listener last, once the
     * bridge has been set up.
     */
    @Override
    public void onPageFinished(WebView view, String aUrl) {
        LogUtils.d("onPageFinished");
        //region clean up
        pageFinished = true;

        // CookieSyncManager is the older cookie API; sync writes the current cookies to persistent
        // storage.
        CookieSyncManager.getInstance().sync();
        if (view != null) {
            if (view instanceof TWebView) {
                ((TWebView) view).injectBridgeScript(view);
            }

            // init is evaluated after the injection above, so each finished load runs it once.
            TWebView.evaluateScript(view, "window.__TANG__JSBridge.init();");

            // removeJavascriptInterface exists from Honeycomb on, which is why the version is
            // checked before removing these three names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Remove JavaScript interfaces added by the system
                view.removeJavascriptInterface("searchBoxJavaBridge_");
                view.removeJavascriptInterface("accessibility");
                view.removeJavascriptInterface("accessibilityTraversal");
            }
        }
        //endregion
        if (listener != null) {
            listener.onPageFinished(view, aUrl);
        }

    }

    /**
     * Consumes a navigation only when its host ends with the login suffix, its path equals the
     * token path exactly, no non-empty token cookie is present and a listener exists; the listener
     * then gets the URI. With a token, without a listener, or on any other host or path, it
     * returns false and normal handling continues.
     */
    private boolean handleTokenRequest(Uri uri) {
        String host = uri.getHost();
        String path;

        if (host == null || (path = uri.getPath()) == null)
            return false;

        if (host.endsWith(".login-service.example") && "/OpenLogin/getToken".equals(path)) {
            String acToken = null;
            // The first cookie with the token name wins, and a null list counts as no token.
            if (cookies != null) {
                for (HttpCookie co : this.cookies) {
                    if ("tang_acToken".equals(co.getName())) {
                        acToken = co.getValue();
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(acToken)) {
                if (listener != null) {
                    listener.onTokenMissing(uri);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean handleDeviceAction(String callee, WebView view, String callId, Uri uri, String aUrl) {
        // 选择图片
        if ("chooseImage".equals(callee)) {
            // The acknowledgement on callId is sent only when a listener exists. The listener
            // itself is called only when a callback name was given.
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String callbackName = uri.getQueryParameter("chooseCallbackName");
                String type = uri.getQueryParameter("type");
                // A missing or non-numeric type makes Integer.valueOf throw, and the catch
                // swallows it, so cameraId stays 0. For example, type=1 gives 1 and type=front
                // gives 0.
                int cameraId = 0;
                try {
                    cameraId = Integer.valueOf(type);
                } catch (Throwable e) {
                }
                if (!TextUtils.isEmpty(callbackName)) {
                    listener.onChooseImage(cameraId, BridgeMessage.of(callbackName));
                }
            }
            return true;
        }
        // 定位
        else if ("getLocation".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String callbackName = uri.getQueryParameter("locationCallBackName");
                if (!TextUtils.isEmpty(callbackName)) {
                    listener.onGetLocation(BridgeMessage.of(callbackName));
                }
            }
            return true;
        }
        //  takeCertificatePicture
        else if ("takeCertificatePicture".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String callbackName = uri.getQueryParameter("takeCertificateCallBackName");
                String certificateType = uri.getQueryParameter("type");
                String isFront = uri.getQueryParameter("isFront");
                // Defaults are type 0 and isFront 1 when the parameter is missing or not an
                // integer; isFront=0 gives 0, and isFront=yes keeps 1.
                int cerCode = 0;
                try {
                    cerCode = Integer.valueOf(certificateType);
                } catch (Throwable e) {

                }
                int cerFront = 1;
                try {
                    cerFront = Integer.valueOf(isFront);
                } catch (Throwable e) {

                }
                if (!TextUtils.isEmpty(callbackName)) {
                    listener.onTakeCertificatePicture(cerCode, cerFront, BridgeMessage.of(callbackName));
                }
            }
            return true;
        }
        // Unknown device actions fall back to the default decision.
        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    /**
     * The lint suppression covers the vibrate call below, which needs the VIBRATE permission at
     * run time.
     */
    @SuppressLint("MissingPermission")
    private boolean handleUiAction(String callee, WebView view, String callId, Uri uri, String aUrl) {
        // No acknowledgement is sent here. Both the callId message and the award callback go to
        // the listener, which owns both replies. The integer fields are read through UriParams,
        // with the literal given as the third argument; adScene falls back to an empty string.
        if ("showAwardPop".equals(callee)) {

            int awardType = UriParams.getInt(uri, "awardType", 1);
            int awardAmount = UriParams.getInt(uri, "awardAmount", 0);
            String taskCode = uri.getQueryParameter("awardTaskCode");

            int awardSent = UriParams.getInt(uri, "awardSent", 0);
            int doubleCount = UriParams.getInt(uri, "awardDoubleCount", 0);
            int showClose = UriParams.getInt(uri, "awardShowClose", 0);
            int showGiveup = UriParams.getInt(uri, "awardShowGiveup", 0);

            int showStatus = UriParams.getInt(uri, "awardShowStatus", 0);
            int adType = UriParams.getInt(uri, "adType", 0);
            int adDelayRate = UriParams.getInt(uri, "adDelayRate", 0);
            int adClickRate = UriParams.getInt(uri, "adClickRate", 0);
            String adScene = UriParams.getString(uri, "adScene", "");

            String callbackName = uri.getQueryParameter("awardCallBackName");
            BridgeMessage awardCallback = BridgeMessage.of(callbackName);

            if (listener != null) {
                listener.onShowAwardPop(awardType, taskCode, awardAmount, awardSent, doubleCount, showClose,
                        showGiveup, showStatus, adType, adDelayRate, adClickRate, adScene, BridgeMessage.of(callId), awardCallback);
            }
            return true;
        }
        // 分享
        else if ("shareMessage".equals(callee)) {
            // Answers callId, then calls the page's own share function directly without involving
            // the listener. JSONObject.quote wraps each argument in double quotes and escapes
            // embedded quotes and backslashes, so a value such as say "hi" stays inside one string
            // literal in the evaluated script.
            sendResult(view, BridgeMessage.of(callId));
            String doCallback = uri.getQueryParameter("shareCallBackName");
            String to = uri.getQueryParameter("to");
            // A missing to becomes an empty string before quoting; the callback name gets the same
            // treatment inline.
            to = to == null ? "" : to;
            TWebView.evaluateScript(view, "window.__TANG__JSBridge.doShare(" + JSONObject.quote(doCallback == null ? "" : doCallback) + "," + JSONObject.quote(to) + ");");
            return true;
        }
        //使用系统浏览器打开链接
        else if ("openWithBrowser".equals(callee)) {
            // A missing url is parsed as an empty Uri instead of passing null to Uri.parse.
            String url = uri.getQueryParameter("url");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到浏览器程序", Toast.LENGTH_SHORT).show();
            }
            // The acknowledgement is sent after the attempt whether or not a browser was found,
            // and it carries no success flag. The openApi variant reports 1 or 0 instead.
            sendResult(view, BridgeMessage.of(callId));
            return true;
        }
        //使用内置H5容器二级界面打开指定链接
        else if ("openInnerBrowser".equals(callee)) {
            // Nothing is sent on callId here. The call reaches the listener only when url is
            // non-empty; otherwise it is consumed without any reply.
            if (listener != null) {
                String url = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(url)) {
                    listener.onOpenInnerBrowser(url, BridgeMessage.of(callId));
                }
            }
            return true;
        }
        // refresh
        else if ("refresh".equals(callee)) {
            // Reloads the current page without acknowledging callId.
            view.reload();
            return true;
        }
        //  微信绑定
        else if ("bindWeixin".equals(callee)) {
            // The acknowledgement is tied to a listener being present, and the listener call to a
            // non-empty callback name. The bindPhone and scanQRCode branches below follow the same
            // pattern.
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String callback = uri.getQueryParameter("bindCallBackName");
                if (!TextUtils.isEmpty(callback)) {
                    listener.onBindWeixin(BridgeMessage.of(callback));
                }
            }
            return true;
        }
        // 手机绑定
        else if ("bindPhone".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String callback = uri.getQueryParameter("bindCallBackName");
                if (!TextUtils.isEmpty(callback)) {
                    listener.onBindPhone(BridgeMessage.of(callback));
                }
            }
            return true;
        }
        //scanQRCode
        else if ("scanQRCode".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String callback = uri.getQueryParameter("scanCallBackName");
                if (!TextUtils.isEmpty(callback)) {
                    listener.onScanQRCode(BridgeMessage.of(callback));
                }
            }
            return true;
        }
        //copy
        else if ("copy".equals(callee)) {
            // Always replies with code 1 after writing the text; a missing text parameter is
            // passed on as null.
            String text = uri.getQueryParameter("text");
            // API 10 and below only have the text-only clipboard service. Newer releases get a
            // ClipData labelled TWebView.
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                android.text.ClipboardManager cm = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            } else {
                android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("TWebView", text);
                cmb.setPrimaryClip(clipData);
            }
            BridgeMessage callback = BridgeMessage.of(callId);
            callback.put("code", 1);
            sendResult(view, callback);
            return true;
        }
        //showTitleBar
        else if ("showTitleBar".equals(callee)) {
            if (listener != null) {
                listener.onTitleBarVisible(true, BridgeMessage.of(callId));
            }
            return true;
        }
        // hideTitleBar
        else if ("hideTitleBar".equals(callee)) {
            if (listener != null) {
                listener.onTitleBarVisible(false, BridgeMessage.of(callId));
            }
            return true;
        }
        //vibration
        else if ("vibration".equals(callee)) {
            // The pattern {0, 200} starts at once and vibrates for 200 ms. Repeat index -1 plays
            // it only once. No acknowledgement is sent.
            vibrator.vibrate(new long[]{0, 200}, -1);
            return true;
        }
        //shakeItOff
        else if ("shakeItOff".equals(callee)) {
            // Needs a listener even though the shake handling itself goes through ShakeListener.
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                BridgeMessage callback = BridgeMessage.of(uri.getQueryParameter("shakeCallbackName"));

                if (sensorManager == null) {
                    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                }
                // Each call registers a new ShakeListener on the default accelerometer at game
                // rate. It passes the sensor manager, the shared vibrator and the
                // shakeCallbackName message on to that object.
                sensorManager.registerListener(new ShakeListener(view, sensorManager, vibrator, callback), sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
            return true;
        }
        //pullRefresh
        else if ("pullRefresh".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                // getBooleanQueryParameter gives false when isRefresh is missing or is false or 0
                // in any case; any other value, such as yes or 1, gives true.
                boolean able = uri.getBooleanQueryParameter("isRefresh", false);
                String callback = uri.getQueryParameter("onRefreshCallback");

                listener.onPullRefresh(able, BridgeMessage.of(callback));
            }
            return true;
        }
        // datepicker
        else if ("datepicker".equals(callee)) {
            // Acknowledges callId before the dialog opens, and the chosen date arrives later on
            // pickCallbackName. curDate is parsed with the yyyy-MM-dd pattern and seeds the
            // dialog's initial year, month and day through a Calendar.
            sendResult(view, BridgeMessage.of(callId));
            String minDate = uri.getQueryParameter("minDate");
            String maxDate = uri.getQueryParameter("maxDate");
            String commitDate = uri.getQueryParameter("curDate");
            long defaultDate = DateUtils.parseMillis(commitDate, "yyyy-MM-dd");
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(defaultDate);
            final BridgeMessage callback = BridgeMessage.of(uri.getQueryParameter("pickCallbackName"));

            DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // Calendar months are zero-based, hence month + 1. The parts are not
                    // zero-padded, so the ninth day of the first month of year Y comes back as
                    // Y-1-9.
                    callback.setResult(1);
                    callback.put("date", year + "-" + (month + 1) + "-" + dayOfMonth);
                    callback.put("code", 1);
                    sendResult(view, callback);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // Both bounds are set on the dialog's picker before show() and are parsed with the
            // same pattern as curDate.
            datePicker.getDatePicker().setMinDate(DateUtils.parseMillis(minDate, "yyyy-MM-dd"));
            datePicker.getDatePicker().setMaxDate(DateUtils.parseMillis(maxDate, "yyyy-MM-dd"));
            datePicker.show();
            return true;
        }
        // timepicker
        else if ("timepicker".equals(callee)) {
            // Unlike datepicker, this branch sends no acknowledgement on callId. Each time string
            // is parsed with the HH:mm pattern, and only its hour and minute are used.
            String minTime = uri.getQueryParameter("minTime");
            String maxTime = uri.getQueryParameter("maxTime");
            String defaultTime = uri.getQueryParameter("curTime");
            String callbackName = uri.getQueryParameter("pickCallbackName");
            long commitLong = DateUtils.parseMillis(defaultTime, "HH:mm");
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(commitLong);
            final BridgeMessage callback = BridgeMessage.of(callbackName);

            CustomTimePicker timePicker = new CustomTimePicker(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    callback.setResult(1);
                    // The result uses the key date even for a time, and minutes are not padded:
                    // picking five past nine returns 9:5.
                    callback.put("date", hourOfDay + ":" + minute);
                    callback.put("code", 1);
                    sendResult(view, callback);
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

            // The same Calendar is reused for the minimum and the maximum. Each bound's hour and
            // minute must therefore be read right after its own setTimeInMillis call, before the
            // next one overwrites them.
            calendar.setTimeInMillis(DateUtils.parseMillis(minTime, "HH:mm"));
            timePicker.setMinTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            calendar.setTimeInMillis(DateUtils.parseMillis(maxTime, "HH:mm"));
            timePicker.setMaxTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

            timePicker.show();
            return true;
        }
        //setTitle
        else if ("setTitle".equals(callee)) {
            // Acknowledges first; a missing title reaches the listener as null.
            sendResult(view, BridgeMessage.of(callId));
            String title = uri.getQueryParameter("title");
            if (listener != null) {
                listener.onSetTitle(title);
            }
            return true;
        }
        //setTitleBarMenu
        else if ("setTitleBarMenu".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String btnTitle = uri.getQueryParameter("btnTitle");
            String btnImg = uri.getQueryParameter("btnImg");
            String callbackFun = uri.getQueryParameter("callbackFun");
            String clickCallback = uri.getQueryParameter("clickCallback");
            // An empty clickCallback yields a null message. This is the only message in the class
            // that sets keepCallback.
            BridgeMessage clickCallbackMsg = TextUtils.isEmpty(clickCallback) ? null : BridgeMessage.of(clickCallback);
            if (clickCallbackMsg != null) {
                clickCallbackMsg.keepCallback = true;
            }
            if (listener != null) {
                listener.onSetTitleBarMenu(btnTitle, btnImg, callbackFun, clickCallbackMsg);
            }
            return true;
        }
        //openWithWechatBrowser
        else if ("openWithWechatBrowser".equalsIgnoreCase(callee)) {
            // Only this ui callee is compared without regard to case.
            sendResult(view, BridgeMessage.of(callId));
            String url = uri.getQueryParameter("url");
            String openCallBack = uri.getQueryParameter("openCallBack");
            if (listener != null) {
                listener.onOpenWithWechatBrowser(url, BridgeMessage.of(openCallBack));
            }

            return true;
        }
        // 领取奖励 gamePlayResult
        else if ("gamePlayResult".equals(callee)) {
            // Every reward field is forwarded as a raw string and is null when absent.
            sendResult(view, BridgeMessage.of(callId));
            String id = uri.getQueryParameter("id");
            String rewardContent = uri.getQueryParameter("rewardContent");
            String rewardTitle = uri.getQueryParameter("rewardTitle");
            String rewardDescription = uri.getQueryParameter("rewardDescription");
            String gamePlayResultCallback = uri.getQueryParameter("gamePlayResultCallback");
            if (listener != null) {
                listener.onGamePlayResult(id, rewardContent, rewardTitle, rewardDescription,
                        BridgeMessage.of(gamePlayResultCallback));
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    //本地通知
    private boolean handleLocalNotification(String callee, WebView view, String callId, Uri uri, String aUrl) {

        // Acknowledgement and listener call both need a listener. repeat is true only for the
        // exact string 1, so repeat=true or repeat=01 give false. The start and end dates are
        // forwarded as unparsed strings.
        if ("add".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String identifier = uri.getQueryParameter("identifier");
                String title = uri.getQueryParameter("title");
                String subtitle = uri.getQueryParameter("subtitle");
                String url = uri.getQueryParameter("url");
                String startDate = uri.getQueryParameter("startDate");
                String endDate = uri.getQueryParameter("endDate");
                String repeat = uri.getQueryParameter("repeat");
                String callback = uri.getQueryParameter("addCallBackName");

                // The contain and remove branches below take only the identifier and their own
                // callback names.
                listener.onAddLocalNotification(identifier, title, subtitle, url, startDate,
                        endDate, TextUtils.equals(repeat, "1"), BridgeMessage.of(callback));
            }
            return true;
        }
        // contain
        else if ("contain".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String identifier = uri.getQueryParameter("identifier");
                String callback = uri.getQueryParameter("containCallBackName");

                listener.onContainLocalNotification(identifier, BridgeMessage.of(callback));
            }

            return true;
        }
        //remove
        else if ("remove".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String identifier = uri.getQueryParameter("identifier");
                String callback = uri.getQueryParameter("removeCallBackName");

                listener.onRemoveLocalNotification(identifier, BridgeMessage.of(callback));
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    private boolean handleStatusBarAction(String callee, WebView view, String callId, Uri uri, String aUrl) {
        if ("change".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                // type is forwarded as a raw string, so the listener decides what each value
                // means.
                String status = uri.getQueryParameter("type");
                String callback = uri.getQueryParameter("changeStatusbarCallBack");
                listener.onChangeStatusBar(status, BridgeMessage.of(callback));
            }
            return true;
        }
        //getHeight
        else if ("getHeight".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String callback = uri.getQueryParameter("statusbarHeightCallBack");
                listener.onGetStatusBarHeight(BridgeMessage.of(callback));
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    private boolean handleNotificationAction(String callee, WebView view, String callId, Uri uri, String aUrl) {
        //检查是否有推送权限
        if ("permission".equals(callee)) {
            // Answers callId, then reports on permissionCallBack whether the app may post
            // notifications: permission is 1 when enabled and -1 when not, with a matching message
            // text.
            sendResult(view, BridgeMessage.of(callId));
            String callback = uri.getQueryParameter("permissionCallBack");
            BridgeMessage callMe = BridgeMessage.of(callback);
            NotificationManagerCompat notification = NotificationManagerCompat.from(context);
            boolean enable = notification.areNotificationsEnabled();
            callMe.setMessage(enable ? "有权限" : "无权限");
            callMe.put("permission", enable ? 1 : -1);
            sendResult(view, callMe);
            return true;
        }
        // notification/setting
        else if ("setting".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the stored context is not an
            // Activity.
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A package data URI built from this app's own package name selects this app's details
            // page in the system settings.
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(localIntent);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    private boolean handleAppAction(String callee, WebView view, String callId, Uri uri, String aUrl) {
        // 登录
        if ("login".equals(callee)) {
            // tj_from is forwarded as is, null when missing. Without a callback name the listener
            // is not called, although callId is still acknowledged.
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));
                String callback = uri.getQueryParameter("loginCallBackName");
                String tjFrom = uri.getQueryParameter("tj_from");
                if (!TextUtils.isEmpty(callback)) {
                    listener.onLogin(tjFrom, BridgeMessage.of(callback));
                }
            }
            return true;
        }// 自定义登录
        else if ("customLightlogin".equals(callee)) {
            if (listener != null) {
                sendResult(view, BridgeMessage.of(callId));

                String callback = uri.getQueryParameter("loginCallBackName");
                String tjFrom = uri.getQueryParameter("tj_from");
                String mainColor = uri.getQueryParameter("mainColor");
                if (!TextUtils.isEmpty(callback)) {
                    listener.onCustomLightLogin(tjFrom, mainColor, BridgeMessage.of(callback));
                }
            }
            return true;
        }
        // 检查app是否安装
        else if ("isAppInstalled".equals(callee)) {
            // Replies only when os is exactly android. Any other or missing os value still
            // consumes the call, but nothing is sent on callId.
            String name = uri.getQueryParameter("name");
            String os = uri.getQueryParameter("os");
            if ("android".equals(os)) {
                boolean isInstall = com.blankj.utilcode.util.AppUtils.isAppInstalled(name);
                BridgeMessage callMe = BridgeMessage.of(callId);
                callMe.put("code", isInstall ? 1 : -1);
                sendResult(view, callMe);
            }
            return true;
        }
        // 唤端
        else if ("launchApp".equals(callee)) {
            // Replies with code 1 after launching an installed package and -1 when the package is
            // not installed.
            String name = uri.getQueryParameter("name");

            boolean isInstall = com.blankj.utilcode.util.AppUtils.isAppInstalled(name);
            if (isInstall) {
                com.blankj.utilcode.util.AppUtils.launchApp(name);
            }
            BridgeMessage msg = BridgeMessage.of(callId);
            msg.put("code", isInstall ? 1 : -1);
            sendResult(view, msg);
            return true;
        }
        // openSchema
        else if ("openSchema".equals(callee)) {
            // A null schema becomes an empty Uri. code is 1 only when an activity resolved and was
            // started; otherwise it is -1.
            String schema = uri.getQueryParameter("schema");
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.setData(Uri.parse(schema == null ? "" : schema));
            boolean ok = false;
            if (in.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(in);
                ok = true;
            }
            BridgeMessage msg = BridgeMessage.of(callId);
            msg.put("code", ok ? 1 : -1);
            sendResult(view, msg);
            return true;
        }
        // closeWebView  info:H5 关闭
        else if ("closeWebView".equals(callee)) {
            if (listener != null) {
                listener.onCloseWebView(BridgeMessage.of(callId));
            }
            return true;
        }
        // 网络请求 fetch
        else if ("fetch".equals(callee)) {
            // Acknowledges callId at once, reads the URL on a worker thread and delivers the body
            // later on fetchCallbackName. Bad JSON in params or headers, or a malformed URL (an
            // empty url is one), is caught below and reported at once with result -1.
            sendResult(view, BridgeMessage.of(callId));
            String params = uri.getQueryParameter("params") == null ? "" : uri.getQueryParameter("params");
            String headers = uri.getQueryParameter("headers") == null ? "" : uri.getQueryParameter("headers");
            String baseUrl = uri.getQueryParameter("url") == null ? "" : uri.getQueryParameter("url");

            final BridgeMessage callback = BridgeMessage.of(uri.getQueryParameter("fetchCallbackName"));
            try {
                StringBuilder urlStr = new StringBuilder(baseUrl);
                // Worked example: base u with params {"a":"1 2","b":"x&y"} becomes
                // u?a=1%202&b=x%26y. Uri.encode escapes each key and value, & goes only between
                // pairs, and key order follows the JSONObject's iteration.
                if (!TextUtils.isEmpty(params)) {
                    urlStr.append("?");
                    JSONObject paramsObject = new JSONObject(params);
                    for (Iterator<String> iter = paramsObject.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        String value = paramsObject.optString(key);
                        urlStr.append(Uri.encode(key)).append("=").append(Uri.encode(value));
                        if (iter.hasNext()) {
                            urlStr.append("&");
                        }
                    }
                }
                final URL url = new URL(urlStr.toString());
                // openConnection does not connect yet, so headers can still be added until
                // getInputStream runs on the worker thread. A 30 s read timeout is the only
                // timeout set here.
                final URLConnection connection = url.openConnection();
                connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));
                if (!TextUtils.isEmpty(headers)) {
                    urlStr.append("?");
                    JSONObject headerObject = new JSONObject(headers);
                    for (Iterator<String> iter = headerObject.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        String value = headerObject.optString(key);
                        // Values go through optString, so numbers and booleans in the headers JSON
                        // are sent as their string form.
                        connection.setRequestProperty(key, value);
                    }
                }
                // The network read runs on its own thread, off the UI thread. Each result is
                // posted back with view.post because the WebView and its script evaluation belong
                // to the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String content = StreamUtils.readString(connection.getInputStream());
                            // Each backslash that is not followed by u, t, r or n gets two more
                            // backslashes in front of it. So a backslash followed by b becomes
                            // three backslashes followed by b, while the two-character sequences
                            // for n, t, r and u stay as they are.
                            content = content.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
                            // Next, each double quote that follows any character other than a
                            // backslash gets one backslash in front, so x"y becomes x\"y. A quote
                            // at the very start of the body has no character before it and is left
                            // unchanged.
                            content = content.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
                            callback.put("body", content);
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendResult(view, callback);
                                }
                            });
                        } catch (Exception e) {
                            // Any read failure ends up here, including an HTTP error status that
                            // makes getInputStream throw. It reports result -1 from the UI thread.
                            callback.setResult(-1);
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendResult(view, callback);
                                }
                            });
                        }
                    }
                }.start();
            } catch (Exception e) {
                // Failures before the thread starts are reported synchronously on the current
                // thread.
                callback.setResult(-1);
                sendResult(view, callback);
            }
            return true;
        }
        //获取网络状态
        else if ("netStatus".equals(callee)) {
            // Sends only this reply on callId, with no separate acknowledgement.
            BridgeMessage callback = BridgeMessage.of(callId);
            NetworkUtils.NetworkType netStatus = NetworkUtils.getNetworkType();
            // code is 1 for any cellular generation from 2G to 5G and 2 for Wi-Fi. Every other
            // network type, including none, leaves it at -1.
            int type = -1;
            switch (netStatus) {
                case NETWORK_2G:
                case NETWORK_3G:
                case NETWORK_4G:
                case NETWORK_5G:
                    type = 1;
                    break;
                case NETWORK_WIFI:
                    type = 2;
                    break;
            }
            callback.put("code", type);
            sendResult(view, callback);
            return true;
        }
        // 支付
        else if ("pay".equals(callee)) {
            // Every string parameter is turned from null into an empty string. isPayDirectly
            // follows the getBooleanQueryParameter rules: missing, false or 0 give false.
            sendResult(view, BridgeMessage.of(callId));
            String price = uri.getQueryParameter("price") == null ? "" : uri.getQueryParameter("price");
            String orderNum = uri.getQueryParameter("orderNum") == null ? "" : uri.getQueryParameter("orderNum");
            String channels = uri.getQueryParameter("channels") == null ? "" : uri.getQueryParameter("channels");
            String callBackUrl = uri.getQueryParameter("callbackUrl") == null ? "" : uri.getQueryParameter("callbackUrl");
            String payCallback = uri.getQueryParameter("payCallback") == null ? "" : uri.getQueryParameter("payCallback");
            boolean isPayDirectly = uri.getBooleanQueryParameter("isPayDirectly", false);

            // An empty payCallback gives the listener null instead of a message.
            BridgeMessage paycallme = TextUtils.isEmpty(payCallback) ? null : BridgeMessage.of(payCallback);
            if (listener != null) {
                listener.onPayRequested(price, orderNum, channels, callBackUrl, paycallme, isPayDirectly);
            }
            return true;

        } else if ("event".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String eventId = uri.getQueryParameter("eventId") == null ? "" : uri.getQueryParameter("eventId");
            String label = uri.getQueryParameter("label") == null ? "" : uri.getQueryParameter("label");
            if (listener != null) {
                listener.onAnalyticsEvent(eventId, label);
            }
            return true;
        }
        // emitevent
        else if ("emit".equals(callee)) {
            // Posts an EmitEvent on the default EventBus for native subscribers. The listener is
            // not involved, and nothing follows the acknowledgement.
            sendResult(view, BridgeMessage.of(callId));
            String eventName = uri.getQueryParameter("eventName") == null ? "" : uri.getQueryParameter("eventName");
            String params = uri.getQueryParameter("param") == null ? "" : uri.getQueryParameter("param");

            EmitEvent event = new EmitEvent();
            event.eventName = eventName;
            event.param = params;
            org.greenrobot.eventbus.EventBus.getDefault().post(event);

            return true;
        }
        //alertMessageWithAds
        else if ("alertMessageWithAds".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            // The listener is called only when closeCallBackName is non-empty. The url, content,
            // title and colour values are forwarded raw and may be null.
            String callback = uri.getQueryParameter("closeCallBackName");
            if (listener != null && !TextUtils.isEmpty(callback)) {
                BridgeMessage closeCallBack = BridgeMessage.of(uri.getQueryParameter("closeCallBackName"));
                listener.onAlertMessageWithAds(uri.getQueryParameter("url"), uri.getQueryParameter("content"),
                        uri.getQueryParameter("checkTitle"), uri.getQueryParameter("checkTitleColor"),
                        uri.getQueryParameter("checkBackGroundColor"), closeCallBack);
            }

            return true;
        }
        //customAlertWithAds
        else if ("customAlertWithAds".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            // showCallBackName and clickCallBackName must both be non-empty; otherwise only the
            // acknowledgement is sent. preShow below applies the same rule.
            String showCallback = uri.getQueryParameter("showCallBackName");
            String callback = uri.getQueryParameter("clickCallBackName");

            if (listener != null && !TextUtils.isEmpty(showCallback) && !TextUtils.isEmpty(callback)) {
                BridgeMessage showCallBack = BridgeMessage.of(showCallback);
                BridgeMessage clickCallBack = BridgeMessage.of(callback);
                listener.onCustomAlertWithAds(uri.getQueryParameter("param"), showCallBack, clickCallBack);
            }
            return true;
        }
        else if ("preLoadAds".equals(callee)) {
            // adsId is forwarded as is, even when missing.
            sendResult(view, BridgeMessage.of(callId));
            String adsId = uri.getQueryParameter("adsId");
            if (listener != null) {
                listener.onPreLoadAds(adsId);
            }
            return true;
        }
        //preShow
        else if ("preShow".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String showCallback = uri.getQueryParameter("showCallBackName");
            String callback = uri.getQueryParameter("clickCallBackName");

            if (listener != null && !TextUtils.isEmpty(showCallback) && !TextUtils.isEmpty(callback)) {
                BridgeMessage showCallBack = BridgeMessage.of(showCallback);
                BridgeMessage clickCallBack = BridgeMessage.of(callback);
                listener.onPreShow(uri.getQueryParameter("param"), showCallBack, clickCallBack);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    private boolean handleDataAction(String callee, WebView view, String callId, Uri uri, String aUrl) {
        // 是否绑定手机号 hadBoundPhone
        if ("hadBoundPhone".equals(callee)) {
            // No acknowledgement is sent here. The callId message goes to the listener, which must
            // answer it.
            if (listener != null) {
                BridgeMessage msg = BridgeMessage.of(callId);
                listener.onHadBoundPhone(msg);
            }
            return true;
        }
        // verifyToken
        else if ("verifyToken".equals(callee)) {
            if (listener != null) {
                // Acknowledged only with a listener, and the listener is called only for a
                // non-empty verifyCallbackName.
                sendResult(view, BridgeMessage.of(callId));
                String callback = uri.getQueryParameter("verifyCallbackName");
                if (!TextUtils.isEmpty(callback)) {
                    listener.onVerifyToken(BridgeMessage.of(callback));
                }
            }
            return true;
        }
        //savePic
        else if ("savePic".equals(callee)) {
            // Acknowledges callId, downloads the image on a worker thread into WebUtils' cache
            // directory, adds it to the media store, and replies on saveCallBackName.
            sendResult(view, BridgeMessage.of(callId));
            String pic = uri.getQueryParameter("pic");
            final BridgeMessage callback = BridgeMessage.of(uri.getQueryParameter("saveCallBackName"));
            try {
                // A missing or malformed pic fails in the URL constructor and is reported at once
                // with result -1.
                URL url = new URL(pic);
                final URLConnection connection = url.openConnection();
                connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            File shareCacheDir = WebUtils.getCacheDir(context);
                            InputStream in = connection.getInputStream();
                            // The file name is the current time in milliseconds plus .jpg.
                            File pic = new File(shareCacheDir, System.currentTimeMillis() + ".jpg");
                            StreamUtils.writeToFile(pic, in);
                            StreamUtils.close(in);
                            // insertImage adds the file to the system image collection.
                            // AppHelper.scanMediaFile is then given the cached file's Uri.
                            MediaStore.Images.Media.insertImage(context.getContentResolver(), pic.getAbsolutePath(), pic.getName(), null);
                            AppHelper.scanMediaFile(context, Uri.fromFile(pic));
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendResult(view, callback);
                                }
                            });
                        } catch (Exception e) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike the fetch branch, the failure code is set inside the
                                    // posted runnable, on the UI thread.
                                    callback.setResult(-1);
                                    sendResult(view, callback);
                                }
                            });
                        }

                    }
                }.start();
            } catch (Exception e) {
                callback.setResult(-1);
                sendResult(view, callback);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    private boolean handleAdsAction(String callee, WebView view, String callId, Uri uri, String aUrl) {
        if ("showInterstitial".equals(callee)) {
            // Interstitial and fullscreen both pass the numeric type and the placement id to the
            // listener with the callId message, and send no acknowledgement themselves.
            int type = UriParams.getInt(uri, "type", 0);
            String placementId = UriParams.getString(uri, "id", "");
            BridgeMessage callme = BridgeMessage.of(callId);
            if (listener != null) {
                listener.onShowInterstitial(type, placementId, callme);
            }
            return true;
        }
        //showFullscreen
        else if ("showFullscreen".equals(callee)) {
            int type = UriParams.getInt(uri, "type", 0);
            String placementId = UriParams.getString(uri, "id", "");
            BridgeMessage callme = BridgeMessage.of(callId);
            if (listener != null) {
                listener.onShowFullscreen(type, placementId, callme);
            }
            return true;
        }
        //showRewardedVideo
        else if ("showRewardedVideo".equals(callee)) {
            int type = UriParams.getInt(uri, "type", 0);
            String placementId = UriParams.getString(uri, "id", "");
            String adScene = UriParams.getString(uri, "adScene", "");


            // Two messages go to the listener: callId for the direct answer and
            // showRewardedVideoCallback for the outcome. It sends both replies.
            BridgeMessage callme = BridgeMessage.of(callId);

            String callback = uri.getQueryParameter("showRewardedVideoCallback");
            BridgeMessage resultCallback = BridgeMessage.of(callback);

            if (listener != null) {
                listener.onShowRewardedVideo(type, placementId, adScene, callme, resultCallback);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    private boolean handleFaceAction(String callee, WebView view, String callId, Uri uri, String aUrl) {
        if ("license".equals(callee)) {
            // license is the only face action that acknowledges here; bank, idCard and live hand
            // the callId message to the listener instead.
            sendResult(view, BridgeMessage.of(callId));
            String callback = uri.getQueryParameter("licenseCallBackName");
            if (!TextUtils.isEmpty(callback) && listener != null) {
                listener.onFaceLicense(BridgeMessage.of(callback));
            }
            return true;
        }
        //银行卡识别
        else if ("bank".equals(callee)) {
            // tid and isConfirm are forwarded as raw strings, null when absent.
            String bankTid = uri.getQueryParameter("tid");
            String isConfirm = uri.getQueryParameter("isConfirm");
            if (listener != null) {
                BridgeMessage callme = BridgeMessage.of(callId);
                listener.onFaceBank(bankTid, isConfirm, callme);
            }
            return true;
        }
        //身份证识别
        else if ("idCard".equals(callee)) {
            String idTid = uri.getQueryParameter("tid");
            String side = uri.getQueryParameter("side");
            if (listener != null) {
                BridgeMessage callme = BridgeMessage.of(callId);
                listener.onFaceIdCard(idTid, side, callme);
            }
            return true;
        }
        //活体检测
        else if ("live".equals(callee)) {
            // action is passed as the mode, and timeout as an unparsed string.
            String liveTid = uri.getQueryParameter("tid");
            String idcardTid = uri.getQueryParameter("idcardTid");
            String mode = uri.getQueryParameter("action");
            String timeout = uri.getQueryParameter("timeout");
            if (listener != null) {
                BridgeMessage callme = BridgeMessage.of(callId);
                listener.onFaceLive(liveTid, idcardTid, mode, timeout, callme);
            }
            return true;
        }

        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    /**
     * Most actions here acknowledge callId before checking anything else. They then call the
     * listener only when the named callback, or the ids for the video and banner checks, is
     * non-empty. Unknown callees return the default decision, which lets shouldOverrideUrlLoading
     * hand them to the listener's shouldOverrideUri.
     */
    private boolean handleOpenApiAction(String callee, WebView view, String callId, Uri uri, String aUrl) {
        // 检查客户端用户是否登录
        if ("isLogin".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String callback = uri.getQueryParameter("userIsLoginCallBack");
            if (!TextUtils.isEmpty(callback)) {
                if (listener != null) {
                    listener.onCheckLogin(BridgeMessage.of(callback));
                }
            }
            return true;
        }
        // 登录
        else if ("login".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String callback = uri.getQueryParameter("loginCallBack");
            if (!TextUtils.isEmpty(callback)) {
                if (listener != null) {
                    listener.onOpenApiLogin(BridgeMessage.of(callback));
                }
            }
            return true;

        }
        // 授权接口
        else if ("authorize".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String appid = uri.getQueryParameter("appid");
            String callback = uri.getQueryParameter("thirdPartInvokeCallBack");
            if (!TextUtils.isEmpty(callback)) {
                if (listener != null) {
                    listener.onAuthorize(appid, BridgeMessage.of(callback));
                }
            }
            return true;
        }
        // 获取openId
        else if ("getOpenID".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String appid = uri.getQueryParameter("appid");
            String callback = uri.getQueryParameter("userLoginByTangCallBack");
            if (!TextUtils.isEmpty(callback)) {
                if (listener != null) {
                    listener.onGetOpenId(appid, BridgeMessage.of(callback));
                }
            }
            return true;
        }
        // postCheckUrl
        else if ("postCheckUrl".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String urlStr = uri.getQueryParameter("url");
            String body = uri.getQueryParameter("body");
            String callback = uri.getQueryParameter("postCheckUrlCallBack");
            if (!TextUtils.isEmpty(callback)) {
                if (listener != null) {
                    listener.onPostCheckUrl(urlStr, body, BridgeMessage.of(callback));
                }
            }
            return true;
        }
        // 激励视频检查
        else if ("encourageVideoCheck".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String ids = uri.getQueryParameter("ids");
            String callback = uri.getQueryParameter("checkIdsCallback");
            // The guard is on ids, not on the callback name, so a missing checkIdsCallback still
            // reaches the listener as a message built from null. The two banner branches below
            // work the same way.
            if (!TextUtils.isEmpty(ids)) {
                if (listener != null) {
                    listener.onEncourageVideoCheck(ids, BridgeMessage.of(callback));
                }
            }
            return true;
        }
        // 激励视频播放方法encourageVideoPlay
        else if ("encourageVideoPlay".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String id = uri.getQueryParameter("id");
            String callback = uri.getQueryParameter("playEncourageVideoCallback");
            if (!TextUtils.isEmpty(id)) {
                if (listener != null) {
                    listener.onEncourageVideoPlay(id, BridgeMessage.of(callback));
                }
            }
            return true;
        }
        // 横幅广告检查
        else if ("bannerAdCheck".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String ids = uri.getQueryParameter("ids");
            String callback = uri.getQueryParameter("checkIdsCallback");
            if (!TextUtils.isEmpty(ids)) {
                if (listener != null) {
                    listener.onBannerAdCheck(ids, BridgeMessage.of(callback));
                }
            }
            return true;
        }
        // 横幅广告展示
        else if ("bannerAdShow".equals(callee)) {
            sendResult(view, BridgeMessage.of(callId));
            String ids = uri.getQueryParameter("ids");
            String callback = uri.getQueryParameter("bannerAdShowCallback");
            if (!TextUtils.isEmpty(ids)) {
                if (listener != null) {
                    listener.onBannerAdShow(ids, BridgeMessage.of(callback));
                }
            }
            return true;
        }
        // 隐藏横幅广告
        else if ("bannerAdHide".equals(callee)) {
            // Sends no acknowledgement, and builds the hide message even when its callback name is
            // missing.
            String callback = uri.getQueryParameter("bannerAdHideCallback");
            if (listener != null) {
                listener.onBannerAdHide(BridgeMessage.of(callback));
            }
            return true;
        }
        // H5 关闭   closeWebView
        else if ("closeWebView".equals(callee)) {
            // Sends no acknowledgement here; the callId message goes to the listener, which closes
            // the view.
            if (listener != null) {
                listener.onOpenApiCloseWebView(BridgeMessage.of(callId));
            }
            return true;
        }
        // 检查app是否安装app
        else if ("isAppInstalled".equals(callee)) {
            // Uses AppHelper with this context, unlike the app host's isAppInstalled, and replies
            // whatever os is given.
            String name = uri.getQueryParameter("name");
            boolean result = AppHelper.isAppInstalled(context, name);
            BridgeMessage callme = BridgeMessage.of(callId);
            // result 1 only marks the call as handled; code carries the answer, 1 for installed
            // and -1 for not installed.
            callme.setResult(1);
            callme.put("code", result ? 1 : -1);
            sendResult(view, callme);
            return true;
        }
        // 下载并安装app downloadAndInstallApp
        else if ("downloadAndInstallApp".equals(callee)) {
            if (listener != null) {
                // The callId message goes to the listener, together with an install message that
                // is null when installCallback is empty.
                BridgeMessage callback = BridgeMessage.of(callId);
                String downloadCallback = uri.getQueryParameter("downloadCallback");
                String installCallback = uri.getQueryParameter("installCallback");

                BridgeMessage installCallbackMsg = null;
                if (!TextUtils.isEmpty(installCallback)) {
                    installCallbackMsg = BridgeMessage.of(installCallback);
                }
                listener.onDownloadAndInstallApp(uri.getQueryParameter("url"), uri.getQueryParameter("packageName"), callback, installCallbackMsg);
            }
            return true;
        }
        // 打开APP openApp
        else if ("openApp".equals(callee)) {

            // result 1 only marks the call as handled. code carries the outcome: 1 when a launch
            // intent was found and started, and -1 for an empty name, a package without a launch
            // intent, or any exception while starting.
            BridgeMessage callMe = BridgeMessage.of(callId);
            callMe.setResult(1);
            String oCallback = uri.getQueryParameter("openCallback");
            String oOpenName = uri.getQueryParameter("name");
            int oResult = -1;
            if (!TextUtils.isEmpty(oOpenName)) {
                try {
                    PackageManager manager = context.getPackageManager();
                    Intent openIntent = manager.getLaunchIntentForPackage(oOpenName);
                    if (openIntent != null) {
                        // An Application context has no task of its own, so starting an activity
                        // from it needs FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in
                        // its current task.
                        if (context instanceof Application) {
                            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(openIntent);
                        oResult = 1;
                    }
                } catch (Exception e) {
                }
            }
            callMe.put("code", oResult);
            sendResult(view, callMe);

            // When openCallback is given, the same outcome is sent again as that message's result.
            if (!TextUtils.isEmpty(oCallback)) {
                BridgeMessage callback = BridgeMessage.of(oCallback);
                callback.setResult(oResult);

                sendResult(view, callback);
            }
            return true;
        }
        // 客户端使用系统浏览器打开链接openWithBrowser
        else if ("openWithBrowser".equals(callee)) {
            // result is 1 when an activity accepted the VIEW intent, and 0 when url is empty or no
            // activity handles it.
            BridgeMessage callback = BridgeMessage.of(callId);
            String lurl = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(lurl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lurl));
                // Nothing is resolved beforehand, so a missing handler shows up as
                // ActivityNotFoundException.
                try {
                    context.startActivity(intent);
                    callback.setResult(1);
                } catch (ActivityNotFoundException e) {
                    callback.setResult(0);
                }
            } else {
                callback.setResult(0);
            }
            sendResult(view, callback);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, aUrl);
    }

    /**
     * The decision on the error is left entirely to the listener, which receives the handler; the
     * superclass is not called here.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (listener != null) {
            listener.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Older overload with an integer error code: default handling runs first, then the listener is
     * told.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (listener != null) {
            listener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    /**
     * Replaces the list used by later syncs and token checks. Nothing is synced here, so the new
     * cookies reach the WebView on the next trusted page start or navigation.
     */
    public void setCookies(List<HttpCookie> cookies) {
        this.cookies = cookies;
    }

    /**
     * Replies reach the page only through TWebView.evaluateCallback. With any other WebView, or
     * null, every message is dropped without notice, which affects every acknowledgement and
     * callback in this class.
     */
    private void sendResult(WebView view, BridgeMessage msg) {
        if (view != null && view instanceof TWebView)
            ((TWebView) view).evaluateCallback(msg);
    }
}
