/*
 * Stand-in for the app's backend API server, which can't be had: an in-process HTTP server (JDK
 * com.sun.net.httpserver) on 127.0.0.1 at an ephemeral port. It answers every ApiService path with the
 * envelope IDataBack reads, {"code":200,"msg":"ok","data":...,"ext":{...}}, built from the request, and
 * records and prints each request ("[backend] POST /api/v1/user/login headers={...} body=..."; a body that
 * isn't UTF-8 text, such as an upload, is recorded and printed as its size, "<1234 bytes>").
 *
 * Pointing the app at it (no host name in the code is edited): the system property "app.api.host"
 * (com.app.http.ServiceFactory.HOST_PROPERTY), read by HttpManager.init when the app starts; every
 * request to the @BaseUrl host of the current environment then goes to that URL through the
 * library's host redirect. useForApp() sets it; set it before the Application is created.
 *
 * API:
 *   BackendStub stub = BackendStub.start();  // listening; stub.url() is "http://127.0.0.1:<port>"
 *   stub.useForApp();                         // System.setProperty("app.api.host", stub.url())
 *   stub.respond(path, data)      data (any object, Gson-serialised) that path answers, instead of the computed
 *                                 one: e.g. "/api/v3/user/chk" {"app_notice":..}, "/api/pkg/version/check"
 *                                 {"update_mode":1,"pkg_url":..}, "/api/v1/ad/done" {"r_a":..,"r_l":..}
 *   stub.config(code, value)      what "/api/config/get" answers for {"code": code}; "/api/v1/user/status"
 *                                 answers the Configs set as stub.respond("/api/v1/user/status", ...)
 *   stub.failApi(path, code, msg) that path answers the envelope {"code":code,"msg":msg}
 *   stub.ext(name, value)         every envelope carries ext.name = value (refresh_td, refresh_aliyun,
 *                                 get_own_app, user_chk, exit) until reset()
 *   stub.serveFile(path, bytes)   GET path answers these bytes (e.g. the APK of an upgrade); returns url()+path
 *   stub.requests(), stub.last(path)   what was asked: Request.method/path/query/headers (lower-case names)/body
 *   stub.reset(), stub.stop()
 * Computed answers: user/login issues a token and returns a new user (uid, token, skey, timestamp...);
 * wechat/appauth returns the user of that "code" (bind_wx 1; API code 400 without a code); user/profile and
 * invite/myinfo return the user of the "x-token" header (API code 401 for an unknown token); config/get
 * answers by "code" ({} when unset); user/chk returns {"timestamp":now}; file/upload stores the bytes of the
 * multipart part "file" (API code 400 without it) and returns {"url":...} where they are served; version check
 * returns {"update_mode":0}; user/checkrealname refuses (API code 400) an empty "real_name" or an "id_no" that is
 * not 17 digits and a digit or X; td/captcha/verify refuses an empty "validate_token" and invite/bind an empty
 * "invite_code"; the rest return {}. A new user's avatar and invite_qrcode are PNGs made here and served.
 */
package backend;

import com.app.http.ServiceFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendStub {

    public static class Request {
        public String method, path, query, body;
        public final Map<String, String> headers = new TreeMap<>();

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + " headers=" + headers + " body=" + body;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> configs = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> apiFailures = new ConcurrentHashMap<>();
    private final Map<String, String> ext = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> usersByToken = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(10000);

    private BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static BackendStub start() throws IOException {
        BackendStub stub = new BackendStub();
        stub.server.start();
        System.out.println("[backend] listening on " + stub.url());
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public BackendStub useForApp() {
        System.setProperty(ServiceFactory.HOST_PROPERTY, url());
        return this;
    }

    public BackendStub respond(String path, Object value) {
        data.put(path, gson.toJsonTree(value));
        return this;
    }

    public BackendStub config(String code, Object value) {
        configs.put(code, gson.toJsonTree(value));
        return this;
    }

    public BackendStub failApi(String path, int code, String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        apiFailures.put(path, envelope);
        return this;
    }

    public BackendStub ext(String name, String value) {
        ext.put(name, value);
        return this;
    }

    public String serveFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return url() + path;
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) return requests.get(i);
        }
        return null;
    }

    public void reset() {
        requests.clear();
        data.clear();
        configs.clear();
        apiFailures.clear();
        ext.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.query = exchange.getRequestURI().getRawQuery();
        exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
        byte[] raw = exchange.getRequestBody().readAllBytes();
        try {
            request.body = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(raw)).toString();
        } catch (CharacterCodingException e) {
            request.body = "<" + raw.length + " bytes>";
        }
        requests.add(request);
        System.out.println("[backend] " + request);

        String path = request.path;
        if (files.containsKey(path)) {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", files.get(path));
        } else if (apiFailures.containsKey(path)) {
            sendEnvelope(exchange, apiFailures.get(path).deepCopy());
        } else if (data.containsKey(path)) {
            sendEnvelope(exchange, ok(data.get(path)));
        } else {
            JsonObject envelope = answer(request, raw);
            if (envelope == null) send(exchange, 404, "text/plain", new byte[0]);
            else sendEnvelope(exchange, envelope);
        }
    }

    private JsonObject answer(Request request, byte[] raw) {
        JsonObject args = parse(request.body);
        switch (request.path) {
            case "/api/v1/user/login":
                return ok(newUser("u" + ids.incrementAndGet(), "游客"));
            case "/api/wechat/appauth":
                if (!args.has("code")) return error(400, "code missing");
                String code = args.get("code").getAsString();
                JsonObject user = newUser("wx_" + code, "微信用户" + code);
                user.addProperty("bind_wx", 1);
                return ok(user);
            case "/api/v1/user/profile":
            case "/api/v3/invite/myinfo":
                String token = request.headers.getOrDefault("x-token", "").replace("Bearer ", "");
                JsonObject known = usersByToken.get(token);
                return known == null ? error(401, "not logged in") : ok(known);
            case "/api/config/get":
                JsonElement config = args.has("code") ? configs.get(args.get("code").getAsString()) : null;
                return ok(config != null ? config : new JsonObject());
            case "/api/v3/user/chk":
                JsonObject chk = new JsonObject();
                chk.addProperty("timestamp", System.currentTimeMillis() / 1000);
                return ok(chk);
            case "/api/pkg/version/check":
                JsonObject version = new JsonObject();
                version.addProperty("update_mode", 0);
                return ok(version);
            case "/api/file/upload":
                String body = new String(raw, StandardCharsets.ISO_8859_1);
                String boundary = "\r\n--" + request.headers.getOrDefault("content-type", "").replaceAll(".*boundary=", "");
                int part = body.indexOf("name=\"file\"");
                if (part < 0) return error(400, "file missing");
                int start = body.indexOf("\r\n\r\n", part) + 4;
                JsonObject photo = new JsonObject();
                photo.addProperty("url", serveFile("/files/upload-" + ids.incrementAndGet(),
                        Arrays.copyOfRange(raw, start, body.indexOf(boundary, start))));
                return ok(photo);
            case "/api/v3/user/checkrealname":
                if (text(args, "real_name").isEmpty()) return error(400, "请输入真实姓名");
                if (!text(args, "id_no").matches("\\d{17}[\\dX]")) return error(400, "身份证号码不正确");
                return ok(new JsonObject());
            case "/api/v3/td/captcha/verify":
                return text(args, "validate_token").isEmpty() ? error(400, "validate_token missing") : ok(new JsonObject());
            case "/api/v3/invite/bind":
                return text(args, "invite_code").isEmpty() ? error(400, "invite_code missing") : ok(new JsonObject());
            case "/api/v1/user/status":
            case "/api/v1/track/report":
            case "/api/v1/ad/done":
            case "/api/v1/track/ad":
            case "/api/v3/device/sync/blackbox":
            case "/api/v5/device/sync/token":
            case "/api/v3/recommend/ownapp/app":
            case "/api/v3/recommend/ownapp/track":
            case "/api/v3/recommend/ownapp/reward":
                return ok(new JsonObject());
            default:
                return null;
        }
    }

    private JsonObject newUser(String uid, String nickname) {
        String token = "t" + ids.incrementAndGet();
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("token", token);
        user.addProperty("nickname", nickname);
        user.addProperty("avatar", serveFile("/files/avatar.png", png(0xf0c040)));
        user.addProperty("invite_qrcode", serveFile("/files/qrcode-" + uid + ".png", png(0x000000)));
        user.addProperty("source", "");
        user.addProperty("skey", "sk-" + token);
        user.addProperty("timestamp", System.currentTimeMillis() / 1000);
        usersByToken.put(token, user);
        return user;
    }

    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16 * 16; i++) image.setRGB(i % 16, i / 16, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String text(JsonObject args, String name) {
        JsonElement value = args.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject ok(JsonElement value) {
        JsonObject envelope = error(200, "ok");
        envelope.add("data", value.deepCopy());
        return envelope;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        return envelope;
    }

    private void sendEnvelope(HttpExchange exchange, JsonObject envelope) throws IOException {
        if (!ext.isEmpty()) envelope.add("ext", gson.toJsonTree(ext));
        send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
