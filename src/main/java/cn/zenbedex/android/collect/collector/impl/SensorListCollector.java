package cn.zenbedex.android.collect.collector.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import cn.zenbedex.android.collect.CollectListener;
import cn.zenbedex.android.collect.collector.Collector;

import org.json.JSONArray;
import org.json.JSONObject;

/** The sensors the device has. */
public class SensorListCollector extends Collector {
    public SensorListCollector(Context context, CollectListener listener) {
        super(context, listener);
    }

    @Override
    public String getName() {
        return "sensors";
    }

    @Override
    protected Object read() throws Exception {
        JSONArray sensors = new JSONArray();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
            sensors.put(new JSONObject().put("type", sensor.getType()).put("name", sensor.getName()));
        }
        return new JSONObject().put("list", sensors);
    }
}
