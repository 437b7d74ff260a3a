// Stand-in for TopOn's AdError (see ATSDK).
package com.anythink.core.api;

public class AdError {
    final String code;
    final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullErrorInfo() {
        return "code[" + code + "] desc[" + desc + "]";
    }

    @Override
    public String toString() {
        return getFullErrorInfo();
    }
}
