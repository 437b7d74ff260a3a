package cn.zenbedex.android.profile.config;

public class PayloadKeys {
    public static final String KEY_MODE = "m";
    public static final String KEY_VERSION = "v";
    public static final String KEY_DATA = "d";
}
