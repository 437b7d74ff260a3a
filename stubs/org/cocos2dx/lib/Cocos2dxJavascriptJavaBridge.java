// Stand-in for the Cocos engine's JavaScript bridge (no game script runs here): each script the app evaluates is
// printed and kept in `scripts`, where tests and the launcher read what the game was told.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static int evalString(String script) {
        scripts.add(script);
        System.out.println("[cocos] " + script);
        return 1;
    }
}
