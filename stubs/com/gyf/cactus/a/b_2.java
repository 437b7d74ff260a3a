// Stand-in for the Cactus keep-alive library's background callback (not served by any registry).
package com.gyf.cactus.a;

public interface b_2 {
    /** true when the app went to the background, false when it came back to the foreground */
    void a(boolean background);
}
