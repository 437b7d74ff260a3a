package net.fenrelix.answer.ui;

import static net.fenrelix.bridge.CocosBridgeTest.answer;
import static net.fenrelix.bridge.CocosBridgeTest.await;
import static net.fenrelix.bridge.CocosBridgeTest.count;
import static net.fenrelix.bridge.CocosBridgeTest.json;
import static net.fenrelix.bridge.CocosBridgeTest.lastToast;
import static net.fenrelix.bridge.CocosBridgeTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import net.fenrelix.AppHarness;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.data.DataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    static final String CHECK = "/api/v3/user/chk";
    AppHarness h;

    @After
    public void tearDown() {
        h.stop();
    }

    /** FileProvider caches its roots statically, and each test has its own data directory on this host. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The dialog the user check shows once the risk SDK has answered and the blackbox is synced. */
    Dialog userCheckDialog(Class<? extends Dialog> type) {
        await(h, () -> type.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void upgradeModeZeroShowsNothingOneIsClosableTwoIsForcedAndDownloadsWithProgress() throws Exception {
        h = start();
        assertNull(h.game().upgradeView);

        h.backend.respond("/api/pkg/version/check", json("{'update_mode':1,'title':'新版本'}"));
        GameActivity game = (GameActivity) h.launch();
        assertEquals(View.VISIBLE, game.upgradeView.findViewById(R.id.upgrade_close).getVisibility());
        game.upgradeView.findViewById(R.id.upgrade_close).performClick();
        assertEquals(View.GONE, game.upgradeView.getVisibility());

        String apk = h.backend.serveFile("/files/app-2.0.apk", new byte[64 * 1024]);
        h.backend.respond("/api/pkg/version/check", json("{'update_mode':2,'pkg_url':'" + apk + "'}"));
        game = (GameActivity) h.launch();
        assertEquals(View.GONE, game.upgradeView.findViewById(R.id.upgrade_close).getVisibility());
        game.upgradeView.findViewById(R.id.upgrade_btn).performClick();
        h.settle();
        assertEquals(View.VISIBLE, game.upgradeView.getVisibility());
        assertTrue(count(h, "/files/app-2.0.apk") > 0);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification done = shadowOf(nm).getNotification(99990);
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void installTraceInviteCodeIsBoundOnce() throws Exception {
        System.setProperty("sharetrace.params", "inviteCode=ABC123");
        try {
            h = start();
            assertTrue(h.backend.last("/api/v3/invite/bind").body.contains("\"invite_code\":\"ABC123\""));
            assertTrue(DataHelper.prefs.getBoolean("has_bind_invite", false));
            h.launch();
            assertEquals(1, count(h, "/api/v3/invite/bind"));
        } finally {
            System.clearProperty("sharetrace.params");
        }
    }

    @Test
    public void userCheckAppNoticeIsShownAlone() throws Exception {
        h = start(CHECK, "{'app_notice':'系统维护中','check_real_name':'1'}");
        Dialog notice = userCheckDialog(MessageDialog.class);
        assertTrue(AppHarness.texts(notice.getWindow().getDecorView()).contains("系统维护中"));
        notice.findViewById(R.id.msg_positive).performClick();
        assertFalse(notice.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void userCheckNewAppNoticeDownloadsTheApp() throws Exception {
        h = AppHarness.create();
        String apk = h.backend.serveFile("/files/new-app.apk", new byte[1024]);
        h.backend.respond(CHECK, json("{'app_notice':'请下载新版','new_app':{'apk':'" + apk
                + "','package':'net.alpha.app','name':'Alpha','app':'1'}}"));
        h.launch();
        h.click(R.id.privacy_agree);
        Dialog dialog = userCheckDialog(MessageDialog.class);
        dialog.findViewById(R.id.msg_positive).performClick();
        await(h, () -> "下载成功".equals(lastToast()));
        assertTrue(count(h, "/files/new-app.apk") > 0);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void userCheckPlayNoticeAndRiskNoticeAreShown() throws Exception {
        h = start(CHECK, "{'play_notice':'休息一下吧','r_a':'notice','r_l':3,'r_a_d':{'title':'提示','content':'操作过快'}}");
        Dialog notice = userCheckDialog(DialogHelper.class);
        assertTrue(AppHarness.texts(notice.getWindow().getDecorView()).contains("操作过快"));
        assertEquals("notice", DataHelper.rskInfo.ra);
        assertEquals(3, DataHelper.getUser().getRisk_level());
        Dialog play = ShadowDialog.getShownDialogs().get(0);
        assertTrue(AppHarness.texts(play.getWindow().getDecorView()).contains("休息一下吧"));
        notice.findViewById(R.id.notice_confirm).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void userCheckCaptchaIsVerifiedWithTheServer() throws Exception {
        h = start(CHECK, "{'r_a':'captcha'}");
        await(h, () -> h.backend.last("/api/v3/td/captcha/verify") != null);
        assertTrue(h.backend.last("/api/v3/td/captcha/verify").body.contains("\"scene\":\"u_chk\""));
        assertEquals("", DataHelper.rskInfo.ra);
    }

    @Test
    public void userCheckRealNameRefusesEmptyFieldsThenChecksTheName() throws Exception {
        h = start(CHECK, "{'check_real_name':'1'}");
        Dialog dialog = userCheckDialog(RealNameDialog.class);
        dialog.findViewById(R.id.rz_get).performClick();
        assertEquals("请输入你的真实姓名", lastToast());
        ((EditText) dialog.findViewById(R.id.rz_name)).setText("张三");
        dialog.findViewById(R.id.rz_get).performClick();
        assertEquals("请输入你的身份证号码", lastToast());
        ((EditText) dialog.findViewById(R.id.rz_id)).setText("110101199001011234");
        dialog.findViewById(R.id.rz_get).performClick();
        h.settle();
        assertTrue(h.backend.last("/api/v3/user/checkrealname").body.contains("\"id_no\":\"110101199001011234\""));
        assertEquals("实名认证成功", lastToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rewardedVideoTooSoonWaitsForTheSpeedWarningCountdown() throws Exception {
        h = start("/api/v1/user/status", "{'aRvShowLimitSkipTimesStartup':0,'aRvShowLimitSkipTimes':0,'aRvShowLimitMs':1000}");
        h.nativeFunc("{\"func\":\"adShowRv\",\"callback\":1}");
        h.nativeFunc("{\"func\":\"adShowRv\",\"callback\":2}");
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof SpeedWarningDialog);
        assertNull(answer(2));
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        h.settle();
        assertFalse(warning.isShowing());
        assertEquals(1, answer(2).get("code").getAsInt());
    }

    @Test
    public void aSpeedWarningCancelledWithBackShowsNoAd() throws Exception {
        DataHelper.rskInfo = null;
        h = start("/api/v1/user/status", "{'aRvShowLimitSkipTimesStartup':0,'aRvShowLimitSkipTimes':0,'aRvShowLimitMs':1000}");
        h.nativeFunc("{\"func\":\"adShowRv\",\"callback\":1}");
        h.nativeFunc("{\"func\":\"adShowRv\",\"callback\":2}");
        ShadowDialog.getLatestDialog().onBackPressed();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        h.settle();
        assertNull(answer(2));
    }
}
