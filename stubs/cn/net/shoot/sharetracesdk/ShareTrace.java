// Stand-in for the ShareTrace install-attribution SDK (a service, not rebuilt). The parameters the install came with
// are read from the system property "sharetrace.params" (e.g. "inviteCode=ABC123"); without it there is no trace.
package cn.net.shoot.sharetracesdk;

import android.app.Application;

public class ShareTrace {
    public static void init(Application application) {
    }

    public static void getInstallTrace(ShareTraceInstallListener listener) {
        String params = System.getProperty("sharetrace.params");
        if (params == null) {
            listener.onError(-1, "no install trace");
        } else {
            listener.onInstall(new AppData(params));
        }
    }
}
