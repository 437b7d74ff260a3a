package cn.zenbedex.android.shell.inter;

/** Receives the device profile (blackbox) once a collection ends. */
public interface FMCallback {
    void onEvent(String blackbox);
}
