package cn.zenbedex.android.profile.util;

/** Turns a profile into its stored form and back (the conversion is its own inverse). */
public class ProfileCodec {
    public static String convert(String profile) {
        return new StringBuilder(profile).reverse().toString();
    }
}
