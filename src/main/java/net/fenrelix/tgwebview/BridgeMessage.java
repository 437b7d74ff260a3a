package net.fenrelix.tgwebview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调给网页的消息：TWebView.evaluateCallback 以 __MCL_CALLBACK_{callbackId}(toJson()) 送回
 */
public class BridgeMessage {
    public String callbackId;
    public boolean invoked;
    public boolean keepCallback;
    private final JSONObject json = new JSONObject();

    private BridgeMessage(String callbackId) {
        this.callbackId = callbackId;
        setResult(1);
    }

    public static BridgeMessage of(String callbackId) {
        return new BridgeMessage(callbackId);
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // key is never null here
        }
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void setResult(int result) {
        put("result", result);
    }

    public void setMessage(String message) {
        put("message", message);
    }

    public String toJson() {
        return json.toString();
    }
}
