package cn.zenbedex.android.profile.config;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Constants {
    public static final String VERSION = "3.6.1";
    public static final String PROFILE_PATH = "/android/profile.json";
    public static final String PRODUCTION_URL = "https://fp.zenbedex.cn" + PROFILE_PATH;
    public static final String SANDBOX_URL = "https://fp-sandbox.zenbedex.cn" + PROFILE_PATH;
    public static final String PROFILE_STORAGE_KEY = "zb_profile";
    public static final String PROFILE_PREFIX = "zb:";
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final String CHARSET_NAME = "UTF-8";
    public static final String ID_PREF_KEY = "zb_id";
    public static final String ID_FILE_NAME = ".zb_id";
    public static final long SENSOR_SAMPLE_MS = 1000L; // how long the sensors are listened to
}
