// Stand-in for Aliyun's device-risk SDK, SecurityDevice (a risk service, not rebuilt), under the names the app uses:
// a() the instance, a(context, appKey, listener) init, b() the session. Once initialised, a session carries code
// 10000 and a fresh session token; before that, code -1 and no token.
package net.security.device.api;

import android.content.Context;

import java.util.UUID;

public class SecurityDevice {
    static final SecurityDevice instance = new SecurityDevice();
    boolean initialized;

    public static SecurityDevice a() {
        return instance;
    }

    public void a(Context context, String appKey, a_2 listener) {
        initialized = true;
        if (listener != null) {
            listener.a(10000);
        }
    }

    public SecuritySession b() {
        SecuritySession session = new SecuritySession();
        session.a = initialized ? 10000 : -1;
        session.b = initialized ? UUID.randomUUID().toString() : null;
        return session;
    }
}
