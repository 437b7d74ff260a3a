// Stand-in for Chelun's device-id utility (com.chelun.support.clutils.c), not served by any registry.
// a: an OpenUDID, a random id made once and kept in the app's preferences (DataHelper keeps it before the OAID,
// where the x-open-udid header expects it). b: the OAID, which no provider on this host answers: empty.
package com.chelun.support.clutils.c;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class a_2 {
    public static String a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("openudid", null);
        if (id == null) {
            id = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString("openudid", id).apply();
        }
        return id;
    }

    public static String b(Context context) {
        return "";
    }
}
