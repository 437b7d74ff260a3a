package net.fenrelix.luckycalendar.ui;

/**
 * 锁屏页面: 回到前台时不弹开屏广告.
 */
public interface IScreenActivity {
}
