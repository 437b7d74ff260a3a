// Stand-in for an obfuscated install-channel SDK (com.d.a.b), not served by any registry. Its packer's
// format is not known here, so it answers as an APK that carries no data of it: no channel.
package com.d.a.b;

import android.content.Context;

public class a_2 {
    public static String a(Context context) {
        return null;
    }
}
