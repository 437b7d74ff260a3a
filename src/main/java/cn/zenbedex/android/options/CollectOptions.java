package cn.zenbedex.android.options;

public class CollectOptions {
    private final SensorConfig sensorConfig = new SensorConfig();

    public SensorConfig getSensorConfig() {
        return sensorConfig;
    }
}
