package net.fenrelix.tgwebview.helper;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateUtils {

    /**
     * 按 pattern 解析时间，为空或解析失败时返回当前时间
     */
    public static long parseMillis(String text, String pattern) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
            } catch (ParseException e) {
                // falls back to now
            }
        }
        return System.currentTimeMillis();
    }

    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
