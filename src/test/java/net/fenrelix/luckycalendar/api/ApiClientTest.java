package net.fenrelix.luckycalendar.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Process;

import com.app.http.ServiceFactory;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.http.client.HttpManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendStub;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.api.header.HeaderInterceptor;
import net.fenrelix.luckycalendar.api.model.BaseJsonHolder;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.model.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** ApiClient against the backend stand-in, through the app's HttpManager and HeaderInterceptor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {
    private static BackendStub stub;
    private final List<MessageEvent<?>> events = new ArrayList<>();

    /** What an IDataBack was told: the data on success, else "code msg". */
    static class Result<T> extends IDataBack<T> {
        Object value;

        @Override
        public void onSuccess(T data) {
            value = data;
        }

        @Override
        public void onFailure(Throwable t, int code, String msg) {
            value = code + " " + msg;
        }

        Object await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 5000;
            while (value == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return value;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        stub = BackendStub.start().useForApp();
    }

    @AfterClass
    public static void stopBackend() {
        stub.stop();
        System.clearProperty(ServiceFactory.HOST_PROPERTY);
    }

    @Before
    public void setUp() {
        stub.reset();
        Utils.init(RuntimeEnvironment.getApplication()); // on Android utilcode's provider does this at start
        HttpManager.init(RuntimeEnvironment.getApplication(), 0, Collections.singletonList(new HeaderInterceptor()), null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        DataHelper.clearToken();
        DataHelper.prefs.clear();
        DataHelper.sKey = DataHelper.openUdid = DataHelper.deviceName = DataHelper.oaid = "";
    }

    @Subscribe
    public void onEvent(MessageEvent<?> event) {
        events.add(event);
    }

    @Test
    public void loginThenSignedJsonPost() throws Exception {
        DataHelper.openUdid = "udid-1";
        DataHelper.deviceName = "Maker";
        DataHelper.oaid = "oaid-1";
        Result<User> login = new Result<>();
        ApiClient.login(login);
        User user = (User) login.await();
        assertEquals(user.getSkey(), DataHelper.sKey);
        DataHelper.setToken(user.getToken());

        Result<Object> realName = new Result<>();
        ApiClient.checkRealName("张三", "110101199001011234", realName);
        realName.await();
        BackendStub.Request sent = stub.last("/api/v3/user/checkrealname");
        JsonObject body = JsonParser.parseString(sent.body).getAsJsonObject();
        assertEquals("张三", body.get("real_name").getAsString());
        long timestamp = Long.parseLong(sent.headers.get("x-timestamp"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 + DataHelper.xTime - timestamp) < 5);
        assertEquals(md5("id_no=110101199001011234&real_name=张三&" + timestamp + "&" + user.getSkey()), sent.headers.get("x-sign"));
        assertEquals("Bearer " + user.getToken(), sent.headers.get("x-token"));
        assertEquals("udid-1", sent.headers.get("x-open-udid"));
        assertEquals("Maker", sent.headers.get("x-device-name"));
        assertEquals("oaid-1", sent.headers.get("x-oaid"));
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }

    @Test
    public void dataBackSuccessApiErrorAndNetworkFailure() throws Exception {
        stub.config("app_check_list", Collections.singletonMap("apps", "a,b"));
        Result<JsonObject> config = new Result<>();
        ApiClient.getConfig("app_check_list", config);
        assertEquals("a,b", ((JsonObject) config.await()).get("apps").getAsString());

        stub.failApi("/api/config/get", 4001, "no such config");
        Result<JsonObject> apiError = new Result<>();
        ApiClient.getConfig("x", apiError);
        assertEquals("4001 no such config", apiError.await());

        System.setProperty(ServiceFactory.HOST_PROPERTY, "http://127.0.0.1:9");
        HttpManager.init(RuntimeEnvironment.getApplication(), 0, Collections.emptyList(), null);
        Result<JsonObject> unreachable = new Result<>();
        ApiClient.getConfig("x", unreachable);
        assertEquals("103 未知错误", unreachable.await());
        stub.useForApp();
    }

    @Test
    public void trackReportSendsTheEventWithItsParams() throws Exception {
        Result<BaseJsonHolder> report = new Result<>();
        ApiClient.trackReport("page_home", Collections.singletonMap("from", "menu"), report);
        report.await();
        JsonObject body = JsonParser.parseString(stub.last("/api/v1/track/report").body).getAsJsonObject();
        assertEquals("page_home", body.get("event").getAsString());
        assertEquals("{\"from\":\"menu\"}", body.get("params").getAsString());
    }

    @Test
    public void httpErrorStatusReachesTheFailureCallback() {
        Result<JsonObject> chk = new Result<>();
        chk.onResponse(ApiClient.getService().checkUser(), Response.error(500, ResponseBody.create(null, "")));
        assertEquals("103 服务器处理请求出错", chk.value);
    }

    @Test
    public void extCommandsPostTheirEvents() throws Exception {
        stub.ext("refresh_td", "td").ext("refresh_aliyun", "ali").ext("get_own_app", "own").ext("user_chk", "1");
        Result<JsonObject> chk = new Result<>();
        ApiClient.checkUser(chk);
        chk.await();
        assertEquals(4, events.size());
        assertEquals(1000001, events.get(0).getCode());
        assertEquals("td", events.get(0).getData());
        assertEquals(1000002, events.get(1).getCode());
        assertEquals("ali", DataHelper.refreshAliyun);
        assertEquals(1000003, events.get(2).getCode());
        assertEquals("own", events.get(2).getData());
        assertEquals(1000004, events.get(3).getCode());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        stub.ext("exit", "1");
        Result<JsonObject> exit = new Result<>();
        ApiClient.checkUser(exit);
        exit.await();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
