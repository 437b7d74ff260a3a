package com.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dralafen.net.CachePolicy;
import com.http.client.HttpManager;

import java.io.File;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** The client library as an app uses it: HttpManager.init, then a service interface of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceFactoryTest {

    @BaseUrl(release = "http://api.release.invalid", preview = "http://api.preview.invalid", test = "http://api.test.invalid")
    interface TestApi {
        @Timeout(readTimeout = 200)
        @GET("/slow")
        Call<String> slowByAnnotation();

        @Timeout(readTimeout = 5000)
        @GET("/slow")
        Call<String> slowByHeader(@Header("READ-TIMEOUT") String millis);

        @GET("/slow")
        Call<String> slow();

        @EncryptRequest
        @POST("/secret")
        Call<String> encryptByAnnotation(@Body String body);

        @POST("/secret")
        Call<String> encryptByHeader(@Header("CL-ENCRYPT") String flag, @Body JSONObject body);

        @CachePolicy(strategy = 1)
        @GET("/c1")
        Call<String> cacheElseNetwork();

        @CachePolicy(strategy = 2)
        @GET("/c2")
        Call<String> cacheThenNetwork();

        @CachePolicy(strategy = 8)
        @GET("/c8")
        Call<String> networkElseCache();

        @POST("/json")
        Call<JSONObject> json(@Body JSONObject body);
    }

    private final MockWebServer server = new MockWebServer();
    private TestApi api;

    @Before
    public void setUp() throws Exception {
        server.start();
        api = init(2, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ServiceFactory.HOST_PROPERTY);
        server.close();
    }

    private static TestApi init(int env, String host) {
        if (host == null) System.clearProperty(ServiceFactory.HOST_PROPERTY);
        else System.setProperty(ServiceFactory.HOST_PROPERTY, host);
        HttpManager.init(RuntimeEnvironment.getApplication(), env, Collections.emptyList(), null);
        return ServiceFactory.create(TestApi.class);
    }

    @Test
    public void redirectsTheEnvironmentsHostToTheConfiguredUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        assertEquals("ok", api.slow().execute().body());
        RecordedRequest request = server.takeRequest();
        assertEquals("/slow", request.getPath());
        assertEquals(server.getHostName() + ":" + server.getPort(), request.getHeader("Host"));

        try {
            init(2, null).slow().execute();
            fail("without the setting the code's own host is asked");
        } catch (UnknownHostException expected) {
            assertTrue(expected.getMessage().contains("api.test.invalid"));
        }
    }

    @Test
    public void timeoutsPerMethodAndPerHeader() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("late").setHeadersDelay(600, TimeUnit.MILLISECONDS));
        }
        assertTimesOut(api.slowByAnnotation());
        assertTimesOut(api.slowByHeader("200"));
        assertEquals("late", api.slow().execute().body());

        server.takeRequest();
        assertNull("the header is the client's own", server.takeRequest().getHeader("READ-TIMEOUT"));
    }

    private static void assertTimesOut(Call<String> call) throws Exception {
        try {
            call.execute();
            fail("expected a read timeout");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void encryptsMarkedRequestsWithThePublicKey() throws Exception {
        StringBuilder longBody = new StringBuilder();
        for (int i = 0; i < 40; i++) longBody.append("chunk-").append(i).append(';');
        JSONObject json = new JSONObject().put("a", 1).put("b", "two");
        server.enqueue(new MockResponse().setBody("1"));
        server.enqueue(new MockResponse().setBody("2"));
        api.encryptByAnnotation(longBody.toString()).execute();
        api.encryptByHeader("1", json).execute();

        RecordedRequest first = server.takeRequest();
        assertEquals("/secret?cl_encrypt=1", first.getPath());
        String sent = first.getBody().readUtf8();
        assertTrue("longer than one RSA block", sent.contains("|"));
        assertEquals(longBody.toString(), decrypt(sent));

        RecordedRequest second = server.takeRequest();
        assertNull(second.getHeader("CL-ENCRYPT"));
        assertEquals(json.toString(), decrypt(second.getBody().readUtf8()));
    }

    @Test
    public void aKeyThatCouldNotBeReadIsReadOnTheNextEncryption() throws Exception {
        File key = new File(RuntimeEnvironment.getApplication().getCacheDir(), "key.pem");
        RsaEncryptor encryptor = new RsaEncryptor(key.getPath());
        try {
            encryptor.encrypt("x");
            fail("no key file yet");
        } catch (Exception expected) {
        }
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("rsa_public_key.pem")) {
            Files.copy(in, key.toPath());
        }
        assertEquals("x", decrypt(encryptor.encrypt("x")));
    }

    private static String decrypt(String body) throws Exception {
        String pem;
        try (InputStream in = ServiceFactoryTest.class.getResourceAsStream("/http/rsa_private_key.pem")) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))));
        StringBuilder out = new StringBuilder();
        for (String block : body.split("\\|")) {
            out.append(new String(cipher.doFinal(Base64.getMimeDecoder().decode(block)), StandardCharsets.UTF_8));
        }
        return out.toString();
    }

    @Test
    public void cacheStrategies() throws Exception {
        // CACHE_ELSE_NETWORK: a fresh cache answers alone
        server.enqueue(new MockResponse().setBody("one"));
        assertEquals(list("one"), enqueue(api.cacheElseNetwork(), 1));
        assertEquals(list("one"), enqueue(api.cacheElseNetwork(), 0));
        assertEquals(1, server.getRequestCount());

        // CACHE_THEN_NETWORK: the cache answers, the network refreshes the cache without a second callback
        server.enqueue(new MockResponse().setBody("a"));
        server.enqueue(new MockResponse().setBody("b"));
        server.enqueue(new MockResponse().setBody("c"));
        assertEquals(list("a"), enqueue(api.cacheThenNetwork(), 1));
        assertEquals(list("a"), enqueue(api.cacheThenNetwork(), 1));
        assertEquals(list("b"), enqueue(api.cacheThenNetwork(), 1));

        // NETWORK_ELSE_CACHE: the network answers; when it fails, the cache does
        server.enqueue(new MockResponse().setBody("x"));
        server.enqueue(new MockResponse().setBody("y"));
        assertEquals(list("x"), enqueue(api.networkElseCache(), 1));
        assertEquals(list("y"), enqueue(api.networkElseCache(), 1));
        server.shutdown();
        assertEquals(list("y"), enqueue(api.networkElseCache(), 0));
    }

    private static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }

    /** Enqueues the call, waits for its first callback and for the requests it makes, and returns the callbacks. */
    private List<Object> enqueue(Call<String> call, int requests) throws Exception {
        int expected = server.getRequestCount() + requests;
        List<Object> results = new ArrayList<>();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> c, Response<String> response) {
                results.add(response.body());
            }

            @Override
            public void onFailure(Call<String> c, Throwable t) {
                results.add(t);
            }
        });
        long deadline = System.currentTimeMillis() + 5000;
        while ((results.isEmpty() || server.getRequestCount() < expected) && System.currentTimeMillis() < deadline) {
            idle(20);
        }
        idle(200);
        return results;
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    @Test
    public void jsonAndStringConverters() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}"));
        JSONObject answer = api.json(new JSONObject().put("q", "x")).execute().body();
        assertEquals(200, answer.getInt("code"));
        RecordedRequest json = server.takeRequest();
        assertEquals("{\"q\":\"x\"}", json.getBody().readUtf8());
        assertEquals("application/json; charset=UTF-8", json.getHeader("Content-Type"));

        server.enqueue(new MockResponse().setBody("plain"));
        assertEquals("plain", api.encryptByHeader("0", new JSONObject()).execute().body());
        server.enqueue(new MockResponse().setBody("text"));
        api.encryptByAnnotation("raw").execute();
        server.takeRequest();
        assertEquals("text/plain; charset=utf-8", server.takeRequest().getHeader("Content-Type"));
    }
}
