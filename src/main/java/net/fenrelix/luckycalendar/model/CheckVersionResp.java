package net.fenrelix.luckycalendar.model;

public class CheckVersionResp {
    // 0 无更新, 1 可选, 2 强制
    public int update_mode;
    public String title;
    public String description;
    public String pkg_url;
}
