package net.fenrelix.tgwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.CookieManager;

import net.fenrelix.tgwebview.core.bridge.JsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TWebViewTest {
    private Activity activity;
    private TWebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new TWebView(activity);
    }

    private String postMessage(String msg) {
        ((JsBridge) shadowOf(webView).getJavascriptInterface("__TangMessageCenter")).postMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void postMessageInvokesRegisteredActionsOnTrustedPagesOnly() {
        webView.loadUrl("https://m.alpha.example/task?cl_storage_tmp_value=abc");
        assertEquals("__MCL_CALLBACK_t7({\"result\":1,\"tempValue\":\"abc\"});",
                postMessage("tangJSBridge://temp/parameter?tempParameterCallBack=t7#5"));
        assertEquals("__MCL_CALLBACK_9({\"result\":-10000});", postMessage("tangJSBridge://temp/unknown#9"));
        assertEquals("__MCL_CALLBACK_4({\"result\":1,\"code\":-1});",
                postMessage("tangJSBridge://openApi/isAppInstalled?name=no.such.app#4"));

        webView.loadUrl("https://evil.example/");
        assertEquals("__MCL_CALLBACK_4({\"result\":1,\"code\":-1});", postMessage("tangJSBridge://temp/unknown#10"));
    }

    @Test
    public void loadUrlStripsClParamsAndAppliesHeadersAndUserAgent() {
        String ua = webView.getSettings().getUserAgentString();
        webView.loadUrl("https://m.alpha.example/p?a=1&cl_f_ua=1&cl_head_json="
                + Uri.encode("{\"X-Token\":\"tk\"}") + "#top");
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://m.alpha.example/p?a=1#top", shadow.getLastLoadedUrl());
        assertEquals("tk", shadow.getLastAdditionalHttpHeaders().get("X-Token"));
        assertTrue(webView.getSettings().getUserAgentString().startsWith(ua + " "));

        webView.loadUrl("https://m.alpha.example/q");
        assertEquals(ua, webView.getSettings().getUserAgentString());
        assertEquals("https://m.alpha.example/q", shadow.getLastLoadedUrl());
        assertNull(shadow.getLastAdditionalHttpHeaders());
    }

    @Test
    public void mixedContentIsNeverAllowed() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void shareKeepsQuotedTextAndAppActionsMatchWholeNames() {
        webView.loadUrl("https://m.alpha.example/a");
        JsBridgeWebViewClient client = webView.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "tangJSBridge://ui/shareMessage?shareCallBackName=sc&to=friend's%20circle#2"));
        assertEquals("window.__TANG__JSBridge.doShare(\"sc\",\"friend's circle\");", shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(client.shouldOverrideUrlLoading(webView, "tangJSBridge://app/Schema?schema=https%3A%2F%2Fwww.example.com#3"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "tangJSBridge://app#4"));
    }

    @Test
    public void telMailtoAndSmsLinksOpenSystemApps() {
        String[][] links = {{"tel:10086", Intent.ACTION_DIAL}, {"sms:10086", Intent.ACTION_SENDTO}};
        Intent mail = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        for (Intent intent : new Intent[]{new Intent(links[0][1], Uri.parse(links[0][0])),
                new Intent(links[1][1], Uri.parse(links[1][0])), mail}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "sys.app";
            info.activityInfo.name = "sys.app." + intent.getAction();
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
        }

        for (String[] link : links) {
            assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, link[0]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            assertEquals(link[0], started.getDataString());
        }
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:a@b.example?subject=Hi&body=Yo"));
        Intent mailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("a@b.example", mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mailIntent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Yo", mailIntent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cookiesAreSetForTrustedDomainsOnly() {
        webView.setLoginInfoExtended("42", "tok", "app1", "dom1");
        CookieManager cm = CookieManager.getInstance();
        for (String domain : new String[]{".alpha.example", ".beta.example", ".gamma.example", ".delta.example"}) {
            String cookies = cm.getCookie(domain);
            assertTrue(cookies, cookies.contains("tang_isLogin=true"));
            assertTrue(cookies, cookies.contains("tang_acToken=tok"));
            assertTrue(cookies, cookies.contains("tang_appId=app1"));
            assertTrue(cookies, cookies.contains("tang_osType=android"));
        }
        assertNull(cm.getCookie("evil.example"));
    }
}
