package cn.zenbedex.android.options;

/** Which of the optional sensors are listened to. */
public class SensorConfig {
    private boolean light = true;
    private boolean magnetic = true;
    private boolean gyroscope = true;

    public boolean isLightEnabled() {
        return light;
    }

    public boolean isMagneticEnabled() {
        return magnetic;
    }

    public boolean isGyroscopeEnabled() {
        return gyroscope;
    }
}
