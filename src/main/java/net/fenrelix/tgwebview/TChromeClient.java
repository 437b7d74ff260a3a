package net.fenrelix.tgwebview;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Forwards chrome events to the WebEventListener that TWebView sets, and decodes prompt() messages
 * from the injected bridge script. While the listener is null, most events are dropped here.
 */
class TChromeClient extends WebChromeClient {
    private TWebView.WebEventListener listener;

    public void setListener(TWebView.WebEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (listener != null) {
            listener.onProgressChanged(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (listener != null) {
            listener.onGeolocationPrompt(origin, callback);
        }
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (listener != null) {
            listener.onPermissionRequest(request);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Runs on every title update. The injected script returns early when
        // window.__TANG__JSBridge already exists, so repeated injection is harmless.
        if (view instanceof TWebView) {
            ((TWebView) view).injectBridgeScript(view);
        }
        if (listener != null) {
            listener.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (listener != null) {
            listener.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (listener != null) {
            listener.onHideCustomView();
        }
    }

    /**
     * Final so subclasses cannot change how bridge prompts are consumed. Every message with the
     * bridge prefix returns true, including unknown types and messages without '|'. Any other
     * message falls through to the default prompt.
     */
    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message.startsWith("__TANG__JSBridge__")) {
            // Cancelling answers the page's prompt() with null instead of showing a dialog.
            result.cancel();
            LogUtils.d(message);
            int splitIndex = message.indexOf('|');
            if (splitIndex == -1) {
                return true;
            }
            // 18 is the length of "__TANG__JSBridge__". For example,
            // "__TANG__JSBridge__init|{...}" gives type "init" and info "{...}".
            String type = message.substring(18, splitIndex);
            String info = message.substring(splitIndex + 1);
            if ("init".equals(type)) {
                try {
                    JSONObject json = new JSONObject(info);
                    if (listener != null) {
                        // JSON.stringify drops undefined globals, so an absent menuShow means the
                        // menu is shown. When the key is present, only 1 shows it.
                        boolean menuShow = !json.has("menuShow") || json.optInt("menuShow") == 1;
                        boolean backToClose = json.optBoolean("backToClose");
                        boolean shouldInterceptGoBack = json.optBoolean("shouldInterceptGoBack");
                        JSONArray temp = json.optJSONArray("menuItem");
                        // The title bar defaults to shown when the key is missing.
                        boolean titleBarShow = json.optBoolean("titleBarShow", true);
                        List<String> flags = new ArrayList<>();
                        if (temp != null) {
                            for (int i = 0; i < temp.length(); i += 1) {
                                // Any exception here skips onMenuInit entirely rather than passing
                                // a partial list.
                                String flag = temp.getString(i);
                                flags.add(flag);
                            }
                        }
                        listener.onMenuInit(menuShow, flags, titleBarShow, backToClose, shouldInterceptGoBack);
                    }
                } catch (Exception e) {
                    // malformed payload is ignored
                }
            } else if ("doShare".equals(type)) {
                try {
                    JSONObject json = new JSONObject(info);
                    if (listener != null) {
                        String callbackId = json.optString("callbackId");
                        ShareData data = new ShareData();
                        data.channel = json.optString("channel");
                        JSONObject temp = json.optJSONObject("wxTimeline");
                        data.wxTimeline = parseShareItem(temp);
                        temp = json.optJSONObject("wxMessage");
                        data.wxMessage = parseShareItem(temp);
                        temp = json.optJSONObject("qq");
                        data.qq = parseShareItem(temp);
                        temp = json.optJSONObject("sina");
                        data.sina = parseShareItem(temp);
                        temp = json.optJSONObject("sms");
                        data.sms = parseShareItem(temp);
                        temp = json.optJSONObject("defaultMessage");
                        data.defaultMessage = parseShareItem(temp);
                        data.extra = json.optJSONObject("extra");
                        // An empty or missing callbackId reaches the listener as a null callback,
                        // so onShareData must accept null.
                        if (TextUtils.isEmpty(callbackId)) {
                            listener.onShareData(null, data);
                        } else {
                            BridgeMessage callback = BridgeMessage.of(callbackId);
                            listener.onShareData(callback, data);
                        }
                    }
                } catch (Exception e) {
                    // malformed payload is ignored
                }
            }
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * Returns null when the page supplied no object for that channel. Missing fields become empty
     * strings via optString.
     */
    private ShareData.ShareItem parseShareItem(JSONObject json) {
        if (json == null) {
            return  null;
        }
        ShareData.ShareItem item = new ShareData.ShareItem();
        item.title = json.optString("title");
        item.desc = json.optString("desc");
        item.link = json.optString("link");
        item.imgUrl = json.optString("imgUrl");
        item.type = json.optString("type");
        item.dataUrl = json.optString("dataUrl");
        item.miniProgramId = json.optString("miniProgramId");
        item.miniProgramPath = json.optString("miniProgramPath");
        return item;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (listener != null) {
            return listener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        // Returning false tells the WebView the chooser was not handled.
        return false;
    }
}
