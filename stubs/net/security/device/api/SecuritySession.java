// Stand-in for Aliyun's SecuritySession: a (the result code, 10000 is success) and b (the session token).
package net.security.device.api;

public class SecuritySession {
    public int a;
    public String b;
}
