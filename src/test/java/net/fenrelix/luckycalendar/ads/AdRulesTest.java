package net.fenrelix.luckycalendar.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

import net.fenrelix.AppHarness;
import net.fenrelix.answer.model.Configs;
import net.fenrelix.luckycalendar.data.DataHelper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    AppHarness h;

    boolean interstitialShown(long lastTime, int todayCount, int callback) {
        DataHelper.prefs.put("key_int_last_time", lastTime);
        DataHelper.prefs.put("key_int_today_count", todayCount);
        h.nativeFunc("{\"func\":\"adShowInt\",\"callback\":" + callback + "}");
        return Cocos2dxJavascriptJavaBridge.scripts.contains("__TG_CALLBACK_" + callback + "('{\"code\":1,\"msg\":\"ok\",\"data\":null}')");
    }

    @Test
    public void anInterstitialIsSkippedOnlyPastTheDailyCountWithinTheInterval() throws Exception {
        ATSDK.stubReset();
        h = AppHarness.startGame();
        try {
            Configs configs = new Configs();
            configs.aIntShowLimitSkipTimesStartup = 0;
            configs.aIntShowLimitSkipTimes = 2;
            configs.aIntShowLimitMs = 60_000;
            DataHelper.setConfigs(configs);
            long now = System.currentTimeMillis();
            assertFalse(interstitialShown(now, 2, 21));
            assertTrue(Cocos2dxJavascriptJavaBridge.scripts.contains("__TG_CALLBACK_21('{\"code\":-1,\"msg\":\"ad failed\",\"data\":null}')"));
            assertTrue(interstitialShown(now, 1, 22));
            assertTrue(interstitialShown(now - 61_000, 2, 23));
            assertTrue(interstitialShown(now - 86_400_000L, 9, 24));
            assertEquals(1, DataHelper.prefs.getInt("key_int_today_count", 0));
            configs.aIntShowLimitSkipTimesStartup = 1000;
            assertTrue(interstitialShown(now, 2, 25));
        } finally {
            h.stop();
        }
    }

    @Test
    public void theAdPlatformIdFollowsTheNetworkFirm() {
        int[] firms = {8, 15, 46, 28, 51, 6, 100243, 22};
        String[] platforms = {"3", "1", "1", "7", "9", "4", "1001", "1002"};
        for (int i = 0; i < firms.length; i++) {
            ATSDK.stubAd("p", firms[i], 1.0);
            assertEquals(platforms[i], TopOnManager.getAdPlatformId(new ATAdInfo("p")));
        }
        assertEquals("", TopOnManager.getAdPlatformId(null));
    }
}
