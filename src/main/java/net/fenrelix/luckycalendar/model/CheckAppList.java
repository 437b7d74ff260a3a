package net.fenrelix.luckycalendar.model;

import java.util.List;

public class CheckAppList {
    // 包名
    public List<String> list;
}
