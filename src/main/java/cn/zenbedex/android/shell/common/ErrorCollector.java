package cn.zenbedex.android.shell.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/** The errors met while profiling, one per {@link ErrorCode}, sent along with the payload. */
public class ErrorCollector {
    private static final Map<Integer, Object> errors = new TreeMap<>();

    public static synchronized void record(int code, String message) {
        errors.put(code, message);
    }

    public static synchronized void recordJson(int code, JSONObject error) {
        errors.put(code, error);
    }

    public static synchronized void clear(int code) {
        errors.remove(code);
    }

    public static synchronized JSONObject collectAll() {
        JSONObject all = new JSONObject();
        try {
            for (Map.Entry<Integer, Object> error : errors.entrySet()) {
                all.put(String.valueOf(error.getKey()), error.getValue());
            }
        } catch (JSONException ignored) {
        }
        return all;
    }

    public static JSONObject describe(Throwable throwable) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", throwable.getClass().getName());
            json.put("message", String.valueOf(throwable.getMessage()));
            StackTraceElement[] stack = throwable.getStackTrace();
            json.put("at", stack.length > 0 ? stack[0].toString() : "");
        } catch (JSONException ignored) {
        }
        return json;
    }
}
