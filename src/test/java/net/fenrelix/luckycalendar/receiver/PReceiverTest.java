package net.fenrelix.luckycalendar.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import net.fenrelix.answer.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PReceiverTest {
    @Test
    public void openedPushWithSelfActionAndDestOpensSplashElseTheDefault() {
        Intent own = open("{\"selfAction\":true,\"dest\":\"game\"}");
        assertEquals(SplashActivity.class.getName(), own.getComponent().getClassName());
        assertNull(own.getAction());

        Intent fallback = open("{\"selfAction\":true}");
        assertEquals(Intent.ACTION_MAIN, fallback.getAction());
        assertEquals(SplashActivity.class.getName(), fallback.getComponent().getClassName());
    }

    static Intent open(String extras) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .putExtra("event", "opened").putExtra("notificationExtras", extras));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
