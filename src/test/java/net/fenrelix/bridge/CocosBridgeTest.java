package net.fenrelix.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fenrelix.AppHarness;
import net.fenrelix.answer.BaseApplication;
import net.fenrelix.answer.ui.LoginDialog;
import net.fenrelix.answer.ui.MessageDialog;
import net.fenrelix.answer.ui.QuestionnaireDialog;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.ui.WebActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CocosBridgeTest {
    AppHarness h;

    @After
    public void tearDown() {
        h.stop();
    }

    /** Starts the app with the backend answering each path (then answer, JSON with ' for ") before the start. */
    public static AppHarness start(String... pathsAndAnswers) throws Exception {
        AppHarness h = AppHarness.create();
        for (int i = 0; i < pathsAndAnswers.length; i += 2) {
            h.backend.respond(pathsAndAnswers[i], json(pathsAndAnswers[i + 1]));
        }
        h.launch();
        h.click(R.id.privacy_agree);
        return h;
    }

    public static JsonObject json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    void call(String command) {
        h.nativeFunc(command.replace('\'', '"'));
    }

    /** What the app called back to the game's callback id, or null. */
    public static JsonObject answer(int id) {
        String head = "__TG_CALLBACK_" + id + "('";
        JsonObject found = null;
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            if (script.startsWith(head)) {
                found = json(script.substring(head.length(), script.length() - 2).replace("\\'", "'"));
            }
        }
        return found;
    }

    public static String lastToast() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        return AppHarness.texts(toasts.get(toasts.size() - 1).getView()).trim();
    }

    static String clipboard() {
        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void queriesAnswerTheGameThroughItsCallback() throws Exception {
        h = start();
        call("{'func':'getToken','callback':1}");
        assertEquals(DataHelper.getToken(), answer(1).get("data").getAsString());
        assertEquals(1, answer(1).get("code").getAsInt());
        call("{'func':'getUserInfo','callback':2}");
        assertEquals(DataHelper.getUid(), answer(2).getAsJsonObject("data").get("uid").getAsString());
        call("{'func':'getDeviceInfo','callback':3}");
        JsonObject info = answer(3).getAsJsonObject("data");
        assertEquals("net.fenrelix.awdttn6", info.get("pkg").getAsString());
        assertEquals(DataHelper.deviceModel, info.get("device_model").getAsString());
        call("{'func':'isNetworkConnected','callback':4}");
        assertEquals(1, answer(4).get("data").getAsInt());

        call("{'func':'getServerConfig','callback':5}");
        assertEquals(BaseApplication.instance.getAppHelper().getDefaultEndpoint(),
                answer(5).getAsJsonObject("data").get("endpoint").getAsString());
        DataHelper.prefs.put("cur_env", 2);
        call("{'func':'getServerConfig','callback':6}");
        assertEquals(BaseApplication.instance.getAppHelper().getTestEndpoint(),
                answer(6).getAsJsonObject("data").get("endpoint").getAsString());
    }

    @Test
    public void commandsWithoutFuncOrNotJsonAreIgnored() throws Exception {
        h = start();
        call("{'callback':1}");
        call("{'func':'getToken','callback':2");
        call("getToken");
        assertNull(answer(1));
        assertNull(answer(2));
    }

    @Test
    public void logEventGoesToAnalyticsWithItsParams() throws Exception {
        h = start();
        call("{'func':'logEvent','eventName':'level_up'}");
        call("{'func':'logEvent','eventName':'level_up','params':{'level':3}}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
        assertEquals("level_up", logs.get(logs.size() - 2).msg);
        assertEquals("level_up {level=3}", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void showToastShowsTheMessage() throws Exception {
        h = start();
        call("{'func':'showToast','msg':'答对了','durationIsLong':1}");
        assertEquals("答对了", lastToast());
    }

    @Test
    public void copyTextPutsTheTextOnTheClipboard() throws Exception {
        h = start();
        call("{'func':'copyText','text':'ABC123','callback':1}");
        assertEquals("ABC123", clipboard());
        assertEquals(1, answer(1).get("data").getAsInt());
    }

    @Test
    public void joinQQGroupWithoutQQCopiesTheGroupId() throws Exception {
        h = start();
        call("{'func':'joinQQGroup','groupId':'12345678','groupKey':'k1','callback':1}");
        assertEquals("12345678", clipboard());
        assertEquals("QQ群号已复制，请前往添加", lastToast());
        assertEquals(1, answer(1).get("code").getAsInt());
    }

    @Test
    public void openUrlStartsTheWebPageForHttpOnly() throws Exception {
        h = start();
        call("{'func':'openUrl','path':'file:///sdcard/a.html'}");
        assertFalse(h.current() instanceof WebActivity);
        call("{'func':'openUrl','path':'https://www.alpha.example/task'}");
        assertTrue(h.current() instanceof WebActivity);
        assertEquals("https://www.alpha.example/task", h.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void answerCallbackShowsTheQuestionnaireOnceAfterTheThirdRewardedQuestion() throws Exception {
        h = start("/api/v1/user/status", "{'aQuestionnaireCheck':1}");
        call("{'func':'answerCallback','questionIndex':2,'rewardAmount':5,'callback':1}");
        call("{'func':'answerCallback','questionIndex':3,'rewardAmount':0,'callback':2}");
        assertNull(ShadowDialog.getLatestDialog());
        call("{'func':'answerCallback','questionIndex':3,'rewardAmount':5,'callback':3}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuestionnaireDialog);
        assertTrue(AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("x5"));
        call("{'func':'answerCallback','questionIndex':4,'rewardAmount':5,'callback':4}");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, answer(4).get("data").getAsInt());
    }

    @Test
    public void showShareSharesTheInviteCardThroughJShare() throws Exception {
        h = start();
        int shared = JShareInterface.shared.size();
        call("{'func':'showShare'}");
        View share = h.game().findViewById(R.id.share_1);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.GONE, h.game().findViewById(R.id.share_2).getVisibility());
        h.game().findViewById(R.id.share_btn).performClick();
        assertEquals(shared + 1, JShareInterface.shared.size());
    }

    @Test
    public void showShareInQrCodeModeAsksForStorageBeforeSavingTheCode() throws Exception {
        h = start("/api/v1/user/status", "{'aShareMode':1}");
        call("{'func':'showShare'}");
        assertEquals(View.VISIBLE, h.game().findViewById(R.id.share_2).getVisibility());
        assertEquals(View.GONE, h.game().findViewById(R.id.share_1).getVisibility());
        h.game().findViewById(R.id.share_2_save).performClick();
        h.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_positive).performClick();
        assertEquals("android.permission.READ_EXTERNAL_STORAGE",
                shadowOf(h.game()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void loginWxWithoutWeChatAnswersFailure() throws Exception {
        h = start();
        call("{'func':'loginWx','callback':7}");
        assertEquals("没有安装微信", lastToast());
        assertEquals(0, answer(7).get("code").getAsInt());

        DataHelper.installChannel = "lc_tt";
        call("{'func':'loginWx','callback':8}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.login_wx).performClick();
        h.settle();
        assertEquals(0, answer(8).get("code").getAsInt());
        DataHelper.installChannel = "";
    }

    @Test
    public void refreshTdSyncsANewBlackboxThenChecksTheUserAtMostEvery30s() throws Exception {
        h = start();
        await(h, () -> count(h, "/api/v3/user/chk") == 1);
        DataHelper.prefs.put("zenbedex_refresh_time", System.currentTimeMillis() - 31000);
        call("{'func':'refreshTd','eventType':'withdraw'}");
        await(h, () -> count(h, "/api/v3/user/chk") == 2);
        assertTrue(h.backend.last("/api/v3/device/sync/blackbox").body.contains("\"event_type\":\"withdraw\""));
        call("{'func':'refreshTd','eventType':'withdraw'}");
        assertEquals(2, count(h, "/api/v3/device/sync/blackbox"));
    }

    @Test
    public void backKeyTellsTheGame() throws Exception {
        h = start();
        h.game().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        h.settle();
        assertTrue(last().contains("\"func\":\"onBackPressed \""));
    }

    @Test
    public void networkChangeTellsTheGame() throws Exception {
        h = start();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(last().contains("\"func\":\"networkChanged \""));
        assertTrue(last().contains("\"isConnected\":0"));
    }

    /** Settles until done (the risk SDK collects in the background), at most about 15 s. */
    public static void await(AppHarness h, BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) h.settle();
        assertTrue(done.getAsBoolean());
    }

    public static long count(AppHarness h, String path) {
        return h.backend.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    static String last() {
        return Cocos2dxJavascriptJavaBridge.scripts.get(Cocos2dxJavascriptJavaBridge.scripts.size() - 1);
    }
}
