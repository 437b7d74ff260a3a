package net.fenrelix.luckycalendar.model;

public class User {
    private String uid;
    private String token;
    private String nickname;
    private String avatar;
    private String invite_qrcode;
    // 注册渠道
    private String source;
    private String reg_sc2;
    private int risk_level;
    // 1: 已绑定微信
    private int bind_wx;
    // 登录时返回: 服务器时间(秒)与签名密钥
    private long timestamp;
    private String skey;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getInvite_qrcode() {
        return invite_qrcode;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getReg_sc2() {
        return reg_sc2;
    }

    public int getRisk_level() {
        return risk_level;
    }

    public void setRisk_level(int risk_level) {
        this.risk_level = risk_level;
    }

    public boolean hasBindWx() {
        return bind_wx == 1;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSkey() {
        return skey;
    }
}
