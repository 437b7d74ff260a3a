package net.fenrelix.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import net.fenrelix.AppHarness;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.support.NotificationUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** BaseApplication's keep-alive and location, started with the app. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveAndLocationTest {
    AppHarness h;
    int splashes;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        h.stop();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent<?> event) {
        if (event.getCode() == 400) splashes++;
    }

    @Test
    public void keepAliveNotificationIsUpAndReturningAfterTheMinimumAsksForASplash() throws Exception {
        h = AppHarness.startGame();
        assertEquals(1, DataHelper.getConfigs().aKept);
        assertEquals(1, DataHelper.getConfigs().aKeepNotification);
        NotificationManager manager = (NotificationManager) h.current().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NotificationUtils.getNotificationId());
        assertEquals("lucky", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("lucky"));

        EventBus.getDefault().register(this);
        ActivityController<?> game = h.activities.get(h.activities.size() - 1);
        for (ActivityController<?> c : h.activities) if (c != game) c.pause().stop();
        backgroundAndBack(game);
        assertEquals("first open", 0, splashes);

        DataHelper.firstOpen = false;
        DataHelper.getConfigs().aSplashMinMs = 60_000;
        backgroundAndBack(game);
        assertEquals("back before aSplashMinMs", 0, splashes);
        DataHelper.getConfigs().aSplashMinMs = 0;
        backgroundAndBack(game);
        assertEquals(1, splashes);
    }

    @Test
    public void systemLocationIsSavedWithSixDecimals() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.123456789);
        fix.setLongitude(120.98765432);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        h = AppHarness.startGame();
        assertEquals("30.123457", DataHelper.getLatitude());
        assertEquals("120.987654", DataHelper.getLongitude());
        shadowOf(locations).simulateLocation(fix);
        h.settle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    void backgroundAndBack(ActivityController<?> game) {
        game.pause().stop();
        game.restart().resume();
        h.settle();
    }
}
