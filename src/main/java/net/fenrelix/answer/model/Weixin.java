package net.fenrelix.answer.model;

/**
 * 微信授权结果, type 1 为登录.
 */
public class Weixin {
    public int type;
    public int errCode;
    public String code;

    public Weixin(int type, int errCode, String code) {
        this.type = type;
        this.errCode = errCode;
        this.code = code;
    }
}
