package cn.zenbedex.android.shell.common;

/**
 * The SDK's native entry, given a Java body for the codes called: 21 initialises with a context,
 * 2 gives the stored form of a new id, 3 the cipher key of an identity slot.
 */
public class HelperJNI {
    public static Object exprot(int code, Object[] args) {
        switch (code) {
            case 21:
                return null; // nothing to set up without the native library
            case 2:
                return ((String) args[0]).replace("-", "");
            case 3:
                return String.format("zenbedex-key-%03d", (Integer) args[0]);
            default:
                return null;
        }
    }
}
