package cn.zenbedex.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;

import cn.zenbedex.android.background.BackgroundScheduler;
import cn.zenbedex.android.collect.DataCollector;
import cn.zenbedex.android.options.CollectOptions;
import cn.zenbedex.android.profile.config.Constants;
import cn.zenbedex.android.profile.config.RuntimeConfig;
import cn.zenbedex.android.profile.identity.IdentityStore;
import cn.zenbedex.android.shell.FMAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import profileserver.ProfileServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ProfileServerStub server;

    @Before
    public void startServer() throws Exception {
        CountDownLatch idle = new CountDownLatch(1); // collections that earlier tests started end first
        BackgroundScheduler.schedule(idle::countDown);
        assertTrue(idle.await(60, TimeUnit.SECONDS));
        server = new ProfileServerStub();
        RuntimeConfig.customHost = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
        RuntimeConfig.overrideUrl = RuntimeConfig.mirrorUrl = null;
        RuntimeConfig.demoted = false;
    }

    private String initAndWait() throws InterruptedException {
        Map<String, Object> options = new HashMap<>();
        options.put(FMAgent.OPTION_PARTNER_CODE, "partner-x");
        AtomicReference<String> blackbox = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        FMAgent.initWithCallback(app, FMAgent.ENV_PRODUCTION, options, value -> {
            blackbox.set(value);
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return blackbox.get();
    }

    @Test
    public void initCollectsWithSensorsPostsAndHandsTheTokenToTheCallback() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        new Thread(() -> { // a reading while the sensors are listened to
            for (int i = 0; i < 100 && shadow.getListeners().isEmpty(); i++) sleep(50);
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{1f, 2f, 3f}).setTimestamp(1).build());
        }).start();

        String blackbox = initAndWait();

        assertEquals(ProfileServerStub.token(server.payload), blackbox);
        assertEquals(FMAgent.STATUS_SUCCESSFUL, FMAgent.mStatus);
        assertEquals("partner-x", server.partner);
        assertEquals(Constants.VERSION, server.version);
        JSONObject payload = new JSONObject(server.payload);
        assertEquals(8, payload.getJSONArray("records").length()); // all but the battery's (no data on this host)
        assertEquals("[1,2,3]", payload.getJSONObject("sensorData")
                .getJSONObject(String.valueOf(Sensor.TYPE_ACCELEROMETER)).getJSONArray("last").toString());
        assertTrue(shadow.getListeners().isEmpty());
    }

    @Test
    public void refusedProfileHandsTheServersAnswerToTheCallback() throws Exception {
        server.refuse = true;
        JSONObject answer = new JSONObject(initAndWait());
        assertEquals("104", answer.getString("code"));
        assertEquals(FMAgent.STATUS_FAILED, FMAgent.mStatus);
    }

    @Test
    public void serverDownFailsAndDescribesTheError() throws Exception {
        server.stop();
        JSONObject error = new JSONObject(initAndWait());
        assertEquals("java.net.ConnectException", error.getString("type"));
        assertEquals(FMAgent.STATUS_FAILED, FMAgent.mStatus);
    }

    @Test
    public void profileCachedOnDiskIsReturnedWithoutARequest() throws Exception {
        String token = initAndWait();
        assertEquals(1, server.requests);
        assertEquals(token, new ProfileCollector().getProfile(app));
        assertEquals(1, server.requests);
    }

    @Test
    public void overrideAddressTakesTheRequestBesideTheMirror() throws Exception {
        RuntimeConfig.overrideUrl = RuntimeConfig.mirrorUrl = server.url() + Constants.PROFILE_PATH;
        RuntimeConfig.customHost = "http://127.0.0.1:9"; // the default address is not asked
        String blackbox = initAndWait();
        assertEquals(2, server.requests);
        assertEquals(ProfileServerStub.token(server.payload), blackbox);
    }

    @Test
    public void demotedSdkAsksNoProfileServer() throws Exception {
        RuntimeConfig.demoted = true;
        initAndWait();
        assertEquals(0, server.requests);
    }

    @Test
    public void rejectedReceiverStillEndsTheCollection() {
        Context rejecting = new ContextWrapper(app) {
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
                throw new SecurityException("rejected");
            }
        };
        FMAgent.mfmCallBack = null;
        CountDownLatch done = new CountDownLatch(1);
        new ProfileCollector().collect(rejecting, null, done, new CollectOptions());
        assertEquals(0, done.getCount());
        assertEquals(FMAgent.STATUS_FAILED, FMAgent.mStatus);
    }

    @Test
    public void decodingHelpersGiveTheStringsTheCodeUses() {
        assertEquals("code", ProfileCollector.unscramble("5d386839", 14));
        assertEquals("tokenId", ProfileCollector.unscramble("4a53705d7b7a56", 114));
        assertEquals("partner", ProfileCollector.unscramble("4e3a633c79376e", 17));
        assertEquals("tongdun1", IdentityStore.decode("236d756476756d2a", 5));
        assertEquals("null", IdentityStore.decode("39357735", 93));
        assertEquals("WINKAR", DataCollector.decode("4f0e500b5a18", 89));
        assertEquals("000", ProfileCollector.unscramble("0e4d30", 119));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}
