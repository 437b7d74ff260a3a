// Stand-in for the device-risk profile server that ProfileCollector.requestProfile posts to (a service that can't be
// had). In-process on loopback: it answers the POST to Constants.PROFILE_PATH with {"code":"000","result":{"tokenId":
// ...}}, the token derived from the posted payload; with {"code":"104",...} when the partner header is missing, the
// payload is no JSON, or it was told to refuse (refuse = true). stop() takes it down. A run points
// RuntimeConfig.customHost at url().
package profileserver;

import cn.zenbedex.android.profile.config.Constants;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ProfileServerStub {
    public volatile boolean refuse;
    public volatile int requests;
    public volatile String partner, version, body;
    private final HttpServer server;

    public ProfileServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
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
        body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            new JSONObject(body);
            answer = refuse || partner == null || partner.isEmpty()
                    ? new JSONObject().put("code", "104").put("msg", "profile refused").toString()
                    : new JSONObject().put("code", "000").put("result", new JSONObject().put("tokenId", token(body))).toString();
        } catch (JSONException e) {
            answer = "{\"code\":\"104\",\"msg\":\"payload is no JSON\"}";
        }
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
