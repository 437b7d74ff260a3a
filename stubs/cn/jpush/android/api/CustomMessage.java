// Stand-in for JPush's CustomMessage (not served by any registry; push is a service not rebuilt here).
package cn.jpush.android.api;

public class CustomMessage {
}
