// Stand-in for TopOn's ATAdStatusInfo (see ATSDK): the ready ad's info, or null.
package com.anythink.core.api;

public class ATAdStatusInfo {
    final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
