package cn.zenbedex.android.profile.crypto;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES with a 16-byte key; the cipher text travels as Base64 text. */
public class CipherUtil {
    public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data), Base64.NO_WRAP);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
    }

    private static Cipher cipher(int mode, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
