package net.fenrelix.luckycalendar.support;

import android.content.Context;

import net.fenrelix.answer.BaseApplication;

public class AppContext {
    public static Context get() {
        return BaseApplication.instance;
    }
}
