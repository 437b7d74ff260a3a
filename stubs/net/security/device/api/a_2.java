// Stand-in for Aliyun's init listener (obfuscated name as the app uses it): a(code) when init finishes.
package net.security.device.api;

public interface a_2 {
    void a(int code);
}
