package cn.zenbedex.android.profile.config;

/** Settings of the running SDK; customHost, when set, is the profile server it posts to. */
public class RuntimeConfig {
    public static String clientKey = ""; // the partner code
    public static String customHost;
    public static String customUrl;
    public static boolean customUrlSandbox;
    public static String overrideUrl;
    public static String mirrorUrl;
    public static boolean sensorEnabled = true;
    public static boolean demoted;
    public static boolean cacheDisabled;
    public static String encryptKey = "zb-payload-key16";
}
