// Stand-in for the device-risk profile server that ProfileCollector.requestProfile posts to (a service that can't be
// had). In-process on 127.0.0.1: it decrypts the payload posted to Constants.PROFILE_PATH with RuntimeConfig.encryptKey
// (the SDK's CipherUtil) and answers {"code":"000","result":{"tokenId":...}}, the token derived from the decrypted
// payload; with {"code":"104",...} when the partner header is missing, the payload can't be decrypted or is no JSON,
// or it was told to refuse (refuse = true). Each request is printed ([profile]). stop() takes it down. A run points
// RuntimeConfig.customHost at url().
package profileserver;

import cn.zenbedex.android.profile.config.Constants;
import cn.zenbedex.android.profile.config.RuntimeConfig;
import cn.zenbedex.android.profile.crypto.CipherUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ProfileServerStub {
    public volatile boolean refuse;
    public volatile int requests;
    public volatile String partner, version, payload; // payload: the posted body decrypted, null when it couldn't be
    private final HttpServer server;

    public ProfileServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(Constants.PROFILE_PATH, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests++;
        partner = exchange.getRequestHeaders().getFirst("partner");
        version = exchange.getRequestHeaders().getFirst("version");
        byte[] body = exchange.getRequestBody().readAllBytes();
        payload = null;
        String answer;
        try {
            payload = new String(CipherUtil.decrypt(body,
                    RuntimeConfig.encryptKey.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            new JSONObject(payload);
            answer = refuse || partner == null || partner.isEmpty()
                    ? new JSONObject().put("code", "104").put("msg", "profile refused").toString()
                    : new JSONObject().put("code", "000").put("result", new JSONObject().put("tokenId", token(payload))).toString();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            answer = "{\"code\":\"104\",\"msg\":\"payload can't be decrypted\"}";
        } catch (JSONException e) {
            answer = "{\"code\":\"104\",\"msg\":\"payload is no JSON\"}";
        }
        System.out.println("[profile] POST " + Constants.PROFILE_PATH + " partner=" + partner + " decrypted="
                + (payload == null ? "no" : payload.length() + " chars") + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String token(String payload) {
        try {
            StringBuilder hex = new StringBuilder("zb");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(payload.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 34);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
