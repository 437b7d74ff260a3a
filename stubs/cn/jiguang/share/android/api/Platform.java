// Stand-in for JShare's Platform (JShare is not served): the platform a share went to.
package cn.jiguang.share.android.api;

public class Platform {
    final String name;

    public Platform(String name) {
        this.name = name;
    }
}
