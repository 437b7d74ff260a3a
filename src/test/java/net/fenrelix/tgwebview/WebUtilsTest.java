package net.fenrelix.tgwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebUtilsTest {

    @Test
    public void trustedHosts() {
        assertTrue(WebUtils.isTrustedUrl("https://alpha.example/a"));
        assertTrue(WebUtils.isTrustedUrl("https://M.Beta.Example/a"));
        assertTrue(WebUtils.isTrustedUrl("http://x.y.delta.example"));
        assertFalse(WebUtils.isTrustedUrl("https://gamma.example/"));
        assertFalse(WebUtils.isTrustedUrl("https://notalpha.example/"));
        assertFalse(WebUtils.isTrustedUrl("https://alpha.example.evil.test/"));
        assertFalse(WebUtils.isTrustedUrl(""));
        assertFalse(WebUtils.isTrustedUri(Uri.parse("file:///sdcard/a.html")));
    }

    @Test
    public void bridgeUris() {
        assertTrue(WebUtils.isOpenBridgeUri(Uri.parse("tangJSBridge://app/closeWebView#1")));
        assertTrue(WebUtils.isOpenBridgeUri(Uri.parse("tangJSBridge://openApi/isAppInstalled?name=x#1")));
        assertTrue(WebUtils.isOpenBridgeUri(Uri.parse("tangJSBridge://ui/setTitle?title=t")));
        assertTrue(WebUtils.isOpenBridgeUri(Uri.parse("tangJSBridge://temp/parameter")));
        assertFalse(WebUtils.isOpenBridgeUri(Uri.parse("tangJSBridge://app/fetch?url=x")));
        assertFalse(WebUtils.isOpenBridgeUri(Uri.parse("tangJSBridge://ui/copy?text=x")));
        assertFalse(WebUtils.isOpenBridgeUri(Uri.parse("tangJSBridge://openApi")));
        assertFalse(WebUtils.isOpenBridgeUri(Uri.parse("tangJSBridge://data/verifyToken")));
    }

    @Test
    public void queryRemoval() {
        Uri uri = Uri.parse("https://alpha.example/p/q?a=1&cl_f_ua=1&b=x%20y&a=2#frag");
        assertEquals("https://alpha.example/p/q?a=1&a=2&b=x%20y#frag",
                WebUtils.removeQueryParams(uri, Arrays.asList("cl_f_ua", "none")).toString());
        assertEquals(uri, WebUtils.removeQueryParams(uri, null));
        assertEquals("https://alpha.example/p?a=&b=&d=1",
                WebUtils.removeQueryParams(Uri.parse("https://alpha.example/p?a=&b&d=1&cl_f_ua=1"), Arrays.asList("cl_f_ua")).toString());
        assertEquals("http://127.0.0.1:8080/p#/task?id=1",
                WebUtils.removeQueryParams(Uri.parse("http://127.0.0.1:8080/p?cl_f_ua=1#/task?id=1"), Arrays.asList("cl_f_ua")).toString());
        Uri bare = Uri.parse("https://alpha.example/p");
        assertEquals(bare, WebUtils.removeQueryParams(bare, Arrays.asList("a")));
    }
}
