package cn.zenbedex.android.collect;

import cn.zenbedex.android.collect.collector.Collector;

import org.json.JSONException;
import org.json.JSONObject;

/** What one collector gave (or the error it threw) and when, in ms after the collection's start. */
public class CollectRecord {
    public final String name;
    public final Object data;
    public final String error;
    public final long time;

    private CollectRecord(String name, Object data, String error, long time) {
        this.name = name;
        this.data = data;
        this.error = error;
        this.time = time;
    }

    static CollectRecord create(Collector collector, long time) throws Exception {
        return new CollectRecord(collector.getName(), collector.getData(), null, time);
    }

    static CollectRecord createError(String error, long time) {
        return new CollectRecord(null, null, error, time);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("data", data).put("error", error).put("time", time);
    }
}
