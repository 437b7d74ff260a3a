package net.fenrelix.luckycalendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;

import com.blankj.utilcode.util.ImageUtils;
import com.hjq.bar.TitleBar;

import net.fenrelix.AppHarness;
import net.fenrelix.core.R;
import net.fenrelix.tgwebview.TWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    AppHarness h;
    WebActivity activity;
    TWebView web;

    @After
    public void tearDown() {
        h.stop();
    }

    /** Starts the app and opens url in WebActivity. */
    void open(String url) throws Exception {
        h = AppHarness.startGame();
        h.openUrl(url);
        activity = (WebActivity) h.current();
        web = activity.findViewById(R.id.webview);
    }

    String call(String uri) {
        h.webNavigate(uri);
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void trustedPageBridgeCallsReachTheHandler() throws Exception {
        open("https://m.alpha.example/task?cl_storage_tmp_value=abc");
        assertEquals("__MCL_CALLBACK_1({\"result\":1});", call("tangJSBridge://ui/setTitle?title=Hello#1"));
        assertEquals("Hello", activity.getTitle().toString());
        call("tangJSBridge://ui/hideTitleBar#2");
        assertEquals(View.GONE, activity.findViewById(R.id.titlebar).getVisibility());
        assertTrue(call("tangJSBridge://app/login?loginCallBackName=lg#3").startsWith("__MCL_CALLBACK_lg({\"result\":1,\"token\":"));
        assertEquals("__MCL_CALLBACK_4({\"result\":1});", call("tangJSBridge://data/verifyToken?verifyCallbackName=v#4"));
        assertEquals("__MCL_CALLBACK_5({\"result\":1});", call("tangJSBridge://device/getLocation?locationCallBackName=l#5"));
        assertEquals("__MCL_CALLBACK_t({\"result\":1,\"tempValue\":\"abc\"});", call("tangJSBridge://temp/parameter?tempParameterCallBack=t#6"));
        assertEquals("__MCL_CALLBACK_7({\"result\":1,\"code\":-1});", call("tangJSBridge://openApi/isAppInstalled?name=no.such.app#7"));
        assertTrue(call("tangJSBridge://statusbar/getHeight?statusbarHeightCallBack=h#8").startsWith("__MCL_CALLBACK_h({\"result\":1,\"height\":"));
        call("tangJSBridge://app/closeWebView#9");
        assertTrue(activity.isFinishing());
        assertEquals("__MCL_CALLBACK_9({\"result\":1});", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void untrustedPageBridgeCallIsRefused() throws Exception {
        open("https://evil.example/");
        String before = shadowOf(web).getLastEvaluatedJavascript();
        assertFalse(h.webNavigate("tangJSBridge://data/verifyToken?verifyCallbackName=v#4"));
        assertEquals(before, shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void shareMenuCopiesOpensInBrowserAndRefreshes() throws Exception {
        open("https://m.alpha.example/a");
        Intent browser = null;
        for (int id : new int[]{R.id.share_copy, R.id.share_open_browser, R.id.share_refresh}) {
            ((TitleBar) activity.findViewById(R.id.titlebar)).getRightView().performClick();
            h.settle();
            activity.shareDialog.getView().findViewById(id).performClick();
            browser = browser != null ? browser : shadowOf(activity).getNextStartedActivity();
            h.settle();
        }
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://m.alpha.example/a", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("https://m.alpha.example/a", browser.getDataString());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(activity.shareDialog.isAdded());
    }

    @Test
    public void fileChooserGetsThePickedImage() throws Exception {
        open("https://m.alpha.example/a");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "sys.gallery";
        gallery.activityInfo.name = "sys.gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> chosen[0] = v, null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.png")));
        assertEquals("file:///sdcard/DCIM/a.png", chosen[0][0].toString());
    }

    @Test
    public void cancelledFileChooserGetsNullAndPageBlocksMixedContent() throws Exception {
        open("https://m.alpha.example/a");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "sys.gallery";
        gallery.activityInfo.name = "sys.gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        int[] answers = new int[1];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> answers[0] += v == null ? 1 : 100, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers[0]);
    }

    @Test
    public void photoIsCroppedAndUploadedAndItsUrlGoesToThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("https://m.alpha.example/avatar");
        h.webNavigate("tangJSBridge://device/chooseImage?type=1&chooseCallbackName=img#1");
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        ImageUtils.save(photo, activity.imagePath, Bitmap.CompressFormat.JPEG);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content", ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        ImageUtils.save(photo, activity.croppedPath, Bitmap.CompressFormat.PNG);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        h.settle();

        assertNotNull(h.backend.last("/api/file/upload"));
        String js = shadowOf(web).getLastEvaluatedJavascript().replace("\\/", "/");
        assertTrue(js, js.matches("__MCL_CALLBACK_img\\(\\{\"result\":1,\"url\":\"http://127.0.0.1:\\d+/files/upload-\\d+\"\\}\\);"));
    }
}
