/*
 * Carries the optional ext instructions that a server response may include, each as a string flag.
 */
package net.fenrelix.luckycalendar.api.model;

public class ExtInfo {
    // 非空时通知刷新td配置
    public String refresh_td;
    // 非空时通知刷新阿里云配置
    public String refresh_aliyun;
    // 非空时通知获取自己的APP
    public String get_own_app;
    // 为1时通知客户端检测用户
    public String user_chk;
    // 为1时客户端退出APP
    public String exit;
}
