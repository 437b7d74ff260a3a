package net.fenrelix.luckycalendar.model;

/**
 * 用户检测结果: rl 风险等级, ra 处置 (captcha/notice/...), 提示的标题和内容.
 */
public class RskInfo {
    public int rl;
    public String ra;
    public String raTitle;
    public String raContent;
}
