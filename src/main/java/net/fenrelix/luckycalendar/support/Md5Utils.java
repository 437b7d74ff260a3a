/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as uppercase hexadecimal, or an
 * empty string if hashing throws.
 */
package net.fenrelix.luckycalendar.support;

import java.security.MessageDigest;

public class Md5Utils {

    public static String md5(String str) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            result = toHex(digest.digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each byte becomes exactly two digits: a negative byte such as -1 is shifted to 255, giving
     * FF, and values under 16 get a leading zero, so 10 gives 0A.
     */
    public static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int r = data[i];
            if(r<0){
                r = 256 + r;
            }
            if(r<16){
                sb.append("0");
            }
            sb.append(Integer.toHexString(r));
        }
        return sb.toString().toUpperCase();
    }

}
