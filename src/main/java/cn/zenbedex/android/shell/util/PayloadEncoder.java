package cn.zenbedex.android.shell.util;

import cn.zenbedex.android.profile.config.Constants;
import cn.zenbedex.android.profile.crypto.CipherUtil;

import org.json.JSONObject;

/** Encrypts a payload with the given key; null when that fails. */
public class PayloadEncoder {
    public static String encode(JSONObject payload, String key) {
        try {
            return new String(CipherUtil.encrypt(payload.toString().getBytes(Constants.CHARSET),
                    key.getBytes(Constants.CHARSET)), Constants.CHARSET);
        } catch (Exception e) {
            return null;
        }
    }
}
