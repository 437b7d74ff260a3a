package cn.zenbedex.android.profile.collect;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/** Keeps, per sensor type, how many readings came and the last one. */
public class SensorDataListener implements SensorEventListener {
    private static final Map<Integer, float[]> last = new TreeMap<>();
    private static final Map<Integer, Integer> counts = new TreeMap<>();

    public static synchronized void reset() {
        last.clear();
        counts.clear();
    }

    public static synchronized JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        for (Map.Entry<Integer, float[]> entry : last.entrySet()) {
            JSONArray values = new JSONArray();
            for (float value : entry.getValue()) values.put((double) value);
            data.put(String.valueOf(entry.getKey()),
                    new JSONObject().put("count", counts.get(entry.getKey())).put("last", values));
        }
        return data;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (SensorDataListener.class) {
            int type = event.sensor.getType();
            last.put(type, event.values.clone());
            counts.put(type, counts.containsKey(type) ? counts.get(type) + 1 : 1);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
