package net.fenrelix.tgwebview;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.webkit.WebView;

/**
 * ui/shakeItOff：摇一摇后震动一下，回调网页并停止监听
 */
class ShakeListener implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 15f;
    private final WebView view;
    private final SensorManager sensorManager;
    private final Vibrator vibrator;
    private final BridgeMessage callback;

    ShakeListener(WebView view, SensorManager sensorManager, Vibrator vibrator, BridgeMessage callback) {
        this.view = view;
        this.sensorManager = sensorManager;
        this.vibrator = vibrator;
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (Math.abs(v[0]) > SHAKE_THRESHOLD || Math.abs(v[1]) > SHAKE_THRESHOLD || Math.abs(v[2]) > SHAKE_THRESHOLD) {
            sensorManager.unregisterListener(this);
            vibrator.vibrate(200);
            if (view instanceof TWebView) {
                ((TWebView) view).evaluateCallback(callback);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
