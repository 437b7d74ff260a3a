/*
 * Encrypts text with an RSA public key using PKCS#1 v1.5 padding and returns Base64 text. The key
 * is read lazily on first use, from an asset when an AssetManager and asset name were given,
 * otherwise from a file path, and the parsed key is then cached. Text of up to 245 UTF-8 bytes
 * becomes one Base64 block. Longer text is split into 245-byte chunks, each chunk is encrypted
 * separately, and the Base64 pieces are joined with '|'.
 */
package com.app.http;

import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.app.http.common.util.StreamUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

final class RsaEncryptor {
    private AssetManager assets;
    private String assetName;
    private String filePath;

    /**
     * publicKey and loaded are volatile so the unsynchronized first check in getPublicKey sees
     * values written under lock.
     */
    private volatile PublicKey publicKey;
    private final Object lock = new Object();
    /**
     * Marks that a load attempt finished without an exception. If publicKey is still null at that
     * point, no source was configured and loading is not attempted again.
     */
    private volatile boolean loaded = false;

    public RsaEncryptor(AssetManager assets, String assetName) {
        this.assets = assets;
        this.assetName = assetName;
    }

    public RsaEncryptor(String filePath) {
        this.filePath = filePath;
    }

    public String encrypt(String srcText) throws GeneralSecurityException {
        byte[] srcBytes = new byte[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            srcBytes = srcText.getBytes(StandardCharsets.UTF_8);
        }

        // 245 is the PKCS#1 v1.5 payload limit of a 2048-bit key: 256 bytes minus 11 bytes of
        // padding. With a smaller key, doFinal rejects full-size chunks.
        int blockSize = 245;
        int totalSize = srcBytes.length;
        if (totalSize <= blockSize) {
            byte[] encryptBytes = rsaEncrypt(srcBytes);
            return Base64.encodeToString(encryptBytes, Base64.DEFAULT);
        }


        StringBuilder encryptText = new StringBuilder();
        // Each buffer is sized to the bytes that remain, so the last chunk carries no trailing
        // zeros. For example, 600 bytes give chunks of 245, 245 and 110 bytes.
        byte[] buf = new byte[Math.min(blockSize, totalSize)];
        int size = 0, len = 0;
        for (int i = 0; i < totalSize; i++) {
            buf[size] = srcBytes[i];
            ++size;
            if (size == blockSize || i == totalSize - 1) {
                // len counts chunks so that a separator goes before every chunk except the first.
                if (++len != 1) {
                    encryptText.append('|');
                }
                byte[] temp = rsaEncrypt(buf);
                // Base64.DEFAULT wraps long output and ends each piece with a newline, so each '|'
                // follows a newline.
                encryptText.append(Base64.encodeToString(temp, Base64.DEFAULT));

                if (i != totalSize - 1) {
                    buf = new byte[Math.min(blockSize, totalSize - i - 1)];
                    size = 0;
                }
            }
        }

        return encryptText.toString();
    }

    private byte[] rsaEncrypt(byte[] srcBytes) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // If getPublicKey returns null, init throws an InvalidKeyException, which
        // EncryptionInterceptor turns into a failed request.
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        return cipher.doFinal(srcBytes);
    }

    private PublicKey parsePublicKey(InputStream stream)
            throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        String publicKey = readKeyBody(stream);
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    /**
     * Keeps every non-empty line that does not start with '-', which drops PEM BEGIN and END
     * lines, and ends each kept line with '\r'.
     */
    private String readKeyBody(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        StringBuilder publicKey = new StringBuilder();
        String readLine = br.readLine();
        while (readLine != null) {
            if (!readLine.isEmpty() && readLine.charAt(0) != '-') {
                publicKey.append(readLine);
                publicKey.append('\r');
            }
            readLine = br.readLine();
        }
        return publicKey.toString();
    }

    private PublicKey getPublicKey() {
        // Double-checked loading: the outer test skips the lock once a key exists or a load has
        // finished, and the inner test stops a thread that waited on the lock from loading a
        // second time.
        if (publicKey == null && !loaded) {
            synchronized (lock) {
                if (publicKey == null && !loaded) {
                    InputStream stream = null;
                    try {
                        // The asset source wins when both sources are set. With neither set,
                        // stream stays null and the load ends with a null key.
                        if (!TextUtils.isEmpty(assetName) && assets != null) {
                            stream = assets.open(assetName);
                        } else if (!TextUtils.isEmpty(filePath)) {
                            stream = new FileInputStream(filePath);
                        }

                        if (stream != null) {
                            publicKey = parsePublicKey(stream);
                        }
                        loaded = true;
                    } catch (Exception e) {
                        // 读取失败时下次再读
                    } finally {
                        StreamUtils.closeQuietly(stream);
                    }
                }
            }
        }

        return publicKey;
    }
}
