package net.fenrelix.luckycalendar.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStub;
import net.fenrelix.AppHarness;
import net.fenrelix.answer.model.Configs;
import net.fenrelix.answer.ui.DialogHelper;
import net.fenrelix.answer.ui.SpeedWarningDialog;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.model.RskInfo;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Ads as the game script asks for them, against the TopOn stand-in and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    AppHarness h;

    @Before
    public void setUp() throws Exception {
        ATSDK.stubReset();
        DataHelper.rskInfo = null;
        h = AppHarness.startGame();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** The ad_action values reported with trackAd for a placement. */
    static List<String> tracked(AppHarness h, String placement) {
        List<String> actions = new ArrayList<>();
        for (BackendStub.Request r : h.backend.requests()) {
            if (!r.path.equals("/api/v1/track/ad")) continue;
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            if (placement.equals(body.get("ad_placement_id").getAsString())) actions.add(body.get("ad_action").getAsString());
        }
        return actions;
    }

    static boolean told(String script) {
        return Cocos2dxJavascriptJavaBridge.scripts.stream().anyMatch(s -> s.contains(script));
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void interstitialShowsIsClickedAndClosesWithItsAdInfoReported() {
        ATSDK.stubAd("int_a", 8, 2.5);
        ATSDK.stubClick("int_a", true);
        h.nativeFunc("{\"func\":\"adShowInt\",\"unitId\":\"int_a\",\"scenario\":\"level\",\"callback\":7}");
        assertTrue(told("__TG_CALLBACK_7('{\"code\":1,\"msg\":\"ok\""));
        assertTrue(told("__TG_CALLBACK_7('{\"code\":1,\"msg\":\"close\""));
        assertTrue(tracked(h, "int_a").containsAll(Arrays.asList("ad_request", "ad_expose", "ad_click", "ad_close")));
        String expose = h.backend.requests().stream().filter(r -> r.body != null && r.body.contains("ad_expose")).findFirst().get().body;
        assertTrue(expose, expose.contains("\"ad_platform\":\"3\"") && expose.contains("\\\"v\\\":250") && expose.contains("\"ad_slot\":\"level\""));
    }

    @Test
    public void loadAndPlayFailuresReachTheGame() {
        ATSDK.stubFail("int_none", "load");
        ATSDK.stubFail("rv_broken", "play");
        h.nativeFunc("{\"func\":\"adShowInt\",\"unitId\":\"int_none\",\"callback\":8}");
        h.nativeFunc("{\"func\":\"adShowRv\",\"unitId\":\"rv_broken\",\"callback\":9}");
        assertTrue(told("__TG_CALLBACK_8('{\"code\":-1,\"msg\":\"ad failed\""));
        assertTrue(told("__TG_CALLBACK_9('{\"code\":-2,\"msg\":\"play failed\""));
        assertTrue(tracked(h, "int_none").contains("ad_get_error"));
        assertTrue(tracked(h, "rv_broken").contains("ad_release_error"));

        h.backend.failApi("/api/v1/ad/done", 500, "busy");
        h.nativeFunc("{\"func\":\"adShowRv\",\"unitId\":\"rv_a\",\"callback\":18}");
        assertTrue(told("__TG_CALLBACK_18('{\"code\":0,\"msg\":\"failed\""));
    }

    @Test
    public void rewardedVideoIsReportedWithAdDoneAndItsRiskAnswerKept() {
        h.backend.respond("/api/v1/ad/done", JsonParser.parseString(
                "{\"r_a\":\"notice\",\"r_l\":3,\"r_a_d\":{\"title\":\"T\",\"content\":\"C\"}}"));
        ATSDK.stubAd("rv_a", 28, 1.2);
        h.nativeFunc("{\"func\":\"adShowRv\",\"unitId\":\"rv_a\",\"scenario\":\"double\",\"callback\":10}");
        assertTrue(told("__TG_CALLBACK_10('{\"code\":1,\"msg\":\"ok\""));
        String done = h.backend.last("/api/v1/ad/done").body;
        assertTrue(done, done.contains("\"ad_scene\":\"double\"") && done.contains("\"ad_platform\":\"7\""));
        assertTrue(tracked(h, "rv_a").containsAll(Arrays.asList("ad_expose", "ad_close")));
        assertEquals("notice", DataHelper.rskInfo.ra);
        assertEquals("T", DataHelper.rskInfo.raTitle);
        assertEquals(3, DataHelper.getUser().getRisk_level());
    }

    @Test
    public void limitsSkipAFullScreenAdUnlessForcedAndCountDownBeforeARewardedVideo() {
        Configs configs = new Configs();
        configs.aFullShowLimitSkipTimesStartup = configs.aRvShowLimitSkipTimesStartup = 0;
        configs.aFullShowLimitSkipTimes = configs.aRvShowLimitSkipTimes = 1;
        DataHelper.setConfigs(configs);
        for (String key : new String[]{"full", "rv"}) {
            DataHelper.prefs.put("key_" + key + "_last_time", System.currentTimeMillis());
            DataHelper.prefs.put("key_" + key + "_today_count", 1);
        }
        h.nativeFunc("{\"func\":\"adShowFull\",\"callback\":11}");
        h.nativeFunc("{\"func\":\"adShowFull\",\"force\":\"1\",\"callback\":12}");
        h.nativeFunc("{\"func\":\"adShowRv\",\"callback\":13}");
        assertTrue(told("__TG_CALLBACK_11('{\"code\":-1,\"msg\":\"ad failed\""));
        assertTrue(told("__TG_CALLBACK_12('{\"code\":1,\"msg\":\"ok\""));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpeedWarningDialog);
        assertFalse(told("__TG_CALLBACK_13"));
    }

    @Test
    public void nativeAdsShowAreClickedClosedAndHidden() {
        h.nativeFunc("{\"func\":\"adShowNative\",\"smallMode\":1}");
        ToponAdView small = find(h.game().getWindow().getDecorView(), ToponAdView.class);
        assertEquals(TopOnManager.nativeSmallUnit, small.getPlacementId());
        ATNativeAdView ad = find(small, ATNativeAdView.class);
        ad.performClick();
        ad.findViewWithTag("close").performClick();
        h.settle();
        assertEquals(View.GONE, small.getVisibility());
        assertTrue(tracked(h, TopOnManager.nativeSmallUnit).containsAll(Arrays.asList("ad_expose", "ad_click", "ad_close")));

        h.nativeFunc("{\"func\":\"adHideNative\"}");
        h.nativeFunc("{\"func\":\"adShowNative\",\"smallMode\":0}");
        assertTrue(tracked(h, TopOnManager.nativeBigUnit).contains("ad_expose"));
        ViewGroup root = (ViewGroup) find(h.game().getWindow().getDecorView(), ToponAdView.class).getParent();
        h.nativeFunc("{\"func\":\"adHideNative\"}");
        h.nativeFunc("{\"func\":\"adShowBanner\"}");
        h.nativeFunc("{\"func\":\"adHideBanner\"}");
        assertNull(find(h.game().getWindow().getDecorView(), ToponAdView.class));
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void aUserAtRiskLevelFourGetsNoAds() {
        DataHelper.getUser().setRisk_level(4);
        h.nativeFunc("{\"func\":\"adShowInt\",\"callback\":14}");
        h.nativeFunc("{\"func\":\"adShowRv\",\"callback\":15}");
        h.nativeFunc("{\"func\":\"adShowNative\",\"smallMode\":1}");
        assertFalse(told("__TG_CALLBACK_14") || told("__TG_CALLBACK_15"));
        assertFalse(tracked(h, TopOnManager.intUnit).contains("ad_expose"));
        assertFalse(tracked(h, TopOnManager.rewardVideoUnit).contains("ad_expose"));
        assertFalse(tracked(h, TopOnManager.nativeSmallUnit).contains("ad_expose"));

        DataHelper.rskInfo = new RskInfo();
        DataHelper.rskInfo.ra = "notice";
        h.nativeFunc("{\"func\":\"adShowFull\",\"callback\":17}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogHelper);
        assertTrue(told("__TG_CALLBACK_17('{\"code\":-1,\"msg\":\"ad failed\""));
    }

    @Test
    public void aNativeLoadAskedForAnAdAlreadyLoadedAnswersAtOnce() {
        List<String> heard = new ArrayList<>();
        ATNativeNetworkListener listener = new ATNativeNetworkListener() {
            @Override public void onNativeAdLoaded() { heard.add("loaded"); }
            @Override public void onNativeAdLoadFail(AdError adError) { heard.add("fail"); }
        };
        NativeAdCache.loadNativeAd("native_a", null, false);
        h.settle();
        NativeAdCache.loadNativeAd("native_a", listener, false);
        assertEquals(Arrays.asList("loaded"), heard);
        NativeAdCache.loadNativeAd("native_a", null, true);
        h.settle();
        assertEquals(Arrays.asList("loaded"), heard);
    }

    @Test
    public void theAuditConfigShowsNoAds() {
        Configs configs = new Configs();
        configs.aAudit = 1;
        DataHelper.setConfigs(configs);
        DataHelper.firstInstallTime = 0;
        h.nativeFunc("{\"func\":\"adShowInt\",\"callback\":16}");
        h.nativeFunc("{\"func\":\"adShowNative\",\"smallMode\":0}");
        h.game().showSplashAd();
        h.settle();
        assertTrue(told("__TG_CALLBACK_16('{\"code\":-1,\"msg\":\"ad failed\""));
        assertNull(find(h.game().getWindow().getDecorView(), ToponAdView.class));
        assertTrue(told("splashLoaded"));
        assertFalse(tracked(h, TopOnManager.splashUnit).contains("ad_expose"));
    }

    @Test
    public void theSplashAdLoadsShowsAndDismissesAndATimeoutOrNoFillStillEndsTheSplash() {
        DataHelper.firstInstallTime = 0;
        for (String fail : new String[]{null, "timeout", "load"}) {
            ATSDK.stubFail(TopOnManager.splashUnit, fail);
            Cocos2dxJavascriptJavaBridge.scripts.clear();
            h.game().showSplashAd();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            h.settle();
            assertTrue(fail, told("splashLoaded"));
            if (fail == null) {
                assertTrue(tracked(h, TopOnManager.splashUnit).contains("ad_expose"));
                assertNull(h.game().findViewById(R.id.splash_container));
            }
        }
        assertTrue(tracked(h, TopOnManager.splashUnit).contains("ad_get_error"));
    }
}
