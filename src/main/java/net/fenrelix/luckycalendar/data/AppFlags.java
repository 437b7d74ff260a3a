package net.fenrelix.luckycalendar.data;

public class AppFlags {
    public static boolean debug = false;
    // 0 正式, 1 预发布, 2 测试
    public static int env = 0;
    public static int current = env;
    public static boolean remoteConfig = true;
    public static String wxAppId = DataHelper.getWxAppId();
}
