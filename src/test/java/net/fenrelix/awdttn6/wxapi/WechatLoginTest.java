package net.fenrelix.awdttn6.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import net.fenrelix.AppHarness;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.data.DataHelper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    AppHarness h;
    final List<Object> loginEvents = new ArrayList<>();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        h.stop();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent<?> event) {
        if (event.getCode() == 201) loginEvents.add(event.getData());
    }

    @Test
    public void loginWithoutWechatToastsAndFails() throws Exception {
        h = AppHarness.startGame();
        h.nativeFunc("{\"func\":\"loginWx\",\"callback\":7}");
        assertEquals("没有安装微信", AppHarness.texts(ShadowToast.getLatestToast().getView()).trim());
        assertEquals("__TG_CALLBACK_7('{\"code\":0,\"msg\":\"failed\",\"data\":null}')", answer(7));
    }

    @Test
    public void loginResultSavesTheUserAndAnswersTheGame() throws Exception {
        startLogin(8);
        deliver(0, "wx-code-1");
        assertEquals("wx-code-1", h.backend.last("/api/wechat/appauth").body.replaceAll(".*\"code\":\"([^\"]*)\".*", "$1"));
        assertEquals("wx_wx-code-1", DataHelper.getUser().getUid());
        assertTrue(answer(8), answer(8).startsWith("__TG_CALLBACK_8('{\"code\":1,\"msg\":\"ok\",\"data\":{\"uid\":\"wx_wx-code-1\""));
        assertEquals(1, loginEvents.get(0));
    }

    @Test
    public void cancelAndDenialTellTheGame() throws Exception {
        startLogin(9);
        deliver(-2, null);
        assertEquals("__TG_CALLBACK_9('{\"code\":-1,\"msg\":\"cancel\",\"data\":null}')", answer(9));
        deliver(-4, null);
        assertEquals("__TG_CALLBACK_9('{\"code\":-2,\"msg\":\"denied\",\"data\":null}')", answer(9));
        assertEquals(List.of(0, 0), loginEvents);
        assertNull(h.backend.last("/api/wechat/appauth"));
    }

    void startLogin(int callback) throws Exception {
        h = AppHarness.startGame();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(h.current().getPackageManager()).installPackage(wechat);
        h.nativeFunc("{\"func\":\"loginWx\",\"callback\":" + callback + "}");
        EventBus.getDefault().register(this);
    }

    /** WeChat opens WXEntryActivity with the login result */
    void deliver(int errCode, String code) {
        Intent result = new Intent(h.current(), WXEntryActivity.class).putExtra("errCode", errCode).putExtra("code", code);
        Robolectric.buildActivity(WXEntryActivity.class, result).setup();
        h.settle();
    }

    /** the last answer the game got for this callback id */
    static String answer(int callback) {
        String last = null;
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            if (script.startsWith("__TG_CALLBACK_" + callback + "(")) last = script;
        }
        return last;
    }
}
