package net.fenrelix.luckycalendar.api.model;

/**
 * 接口返回的公共部分: code 为 200 时成功, 否则 msg 为错误信息
 */
public class BaseJsonHolder {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
