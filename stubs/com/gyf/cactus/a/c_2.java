// Stand-in for the Cactus keep-alive library's run callback (not served by any registry).
package com.gyf.cactus.a;

public interface c_2 {
    /** keep-alive stopped */
    void a();

    /** keep-alive running; times counts the starts */
    void a(int times);
}
