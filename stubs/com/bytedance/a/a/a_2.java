// Stand-in for ByteDance's channel SDK (obfuscated com.bytedance.a.a), not served by any registry.
// It reads the channel that ByteDance's packer stores in the installed APK's Signing Block (a JSON object
// under id 0x71777777, key "channel") through the project's signing-block reader; null when the APK has none.
package com.bytedance.a.a;

import android.content.Context;

import com.talletra.signing.BlockBufferFacade;

import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class a_2 {
    public static String a(Context context) {
        try {
            ByteBuffer value = BlockBufferFacade.loadBlockBuffer(new File(context.getApplicationInfo().sourceDir), 0x71777777);
            if (value == null) return null;
            byte[] bytes = new byte[value.remaining()];
            value.get(bytes);
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8)).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }
}
