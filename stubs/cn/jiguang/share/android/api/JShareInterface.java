// Stand-in for JShare's JShareInterface (a share service, not rebuilt): a share is printed, kept in `shared` for tests
// and the launcher, and completes at once.
package cn.jiguang.share.android.api;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JShareInterface {
    public static final int ACTION_SHARE = 9;
    public static final List<ShareParams> shared = new CopyOnWriteArrayList<>();

    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        shared.add(params);
        System.out.println("[jshare] " + platformName + " type=" + params.shareType
                + (params.imageData != null ? " image" : ""));
        if (listener != null) {
            listener.onComplete(new Platform(platformName), ACTION_SHARE, new HashMap<>());
        }
    }
}
