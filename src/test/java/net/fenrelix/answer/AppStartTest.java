package net.fenrelix.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Collections;

import backend.BackendStub;
import net.fenrelix.AppHarness;
import net.fenrelix.answer.ui.GameActivity;
import net.fenrelix.answer.ui.SplashActivity;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.data.DataHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    AppHarness h;

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void firstStartAsksConsentThenLogsInAndShowsTheGame() throws Exception {
        h = AppHarness.create();
        h.backend.respond("/api/v1/user/status", Collections.singletonMap("aShareMode", 1));
        assertTrue(h.launch() instanceof SplashActivity);
        assertTrue(h.backend.requests().isEmpty());

        h.click(R.id.privacy_agree);
        BackendStub.Request login = h.backend.last("/api/v1/user/login");
        assertEquals("main", login.headers.get("x-app-sub"));
        assertNotNull(login.headers.get("x-device-model"));
        assertNotNull(login.headers.get("x-sign"));
        String token = DataHelper.getToken();
        assertFalse(token.isEmpty());
        assertEquals("Bearer " + token, h.backend.last("/api/v1/user/profile").headers.get("x-token"));
        assertEquals(token, DataHelper.getUser().getToken());
        assertEquals(1, DataHelper.getConfigs().aShareMode);
        assertTrue(h.current() instanceof GameActivity);
        assertTrue(DataHelper.isPrivacyShowed());
    }

    @Test
    public void secondStartKeepsTheTokenUnlessTheSubAppChanged() throws Exception {
        h = AppHarness.startGame();
        String token = DataHelper.getToken();

        restart();
        assertTrue(h.current() instanceof GameActivity);
        assertEquals("Bearer " + token, h.backend.last("/api/v1/user/login").headers.get("x-token"));

        token = DataHelper.getToken();
        DataHelper.setSubApp("other");
        restart();
        assertFalse(h.backend.last("/api/v1/user/login").headers.get("x-token").contains(token));
        assertEquals("main", DataHelper.getSubApp());
    }

    @Test
    public void refusingConsentLeavesWithoutStartingAnything() throws Exception {
        h = AppHarness.create();
        Activity splash = h.launch();
        h.click(R.id.privacy_refuse);
        assertTrue(splash.isFinishing());
        assertEquals(splash, h.current());
        assertTrue(h.backend.requests().isEmpty());
        assertFalse(EventBus.getDefault().isRegistered(BaseApplication.instance));
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        assertFalse(DataHelper.isPrivacyShowed());
    }

    /** A new process on the same storage: the app is created again and the launcher icon tapped. */
    void restart() {
        h.activities.forEach(c -> c.pause().stop().destroy());
        h.activities.clear();
        BaseApplication app = BaseApplication.instance;
        EventBus.getDefault().unregister(app);
        app.unregisterActivityLifecycleCallbacks(app);
        app.onCreate();
        h.launch();
    }
}
