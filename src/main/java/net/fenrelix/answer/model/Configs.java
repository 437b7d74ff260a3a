package net.fenrelix.answer.model;

/**
 * 服务端下发的开关 (/api/v1/user/status); 未下发的项取这里的默认值.
 */
public class Configs {
    // 1: 审核模式, 不展示广告
    public int aAudit = 0;
    public int need_wx_login = 0;
    public int aNeedWxLoginSplash = 0;
    // 退到后台至少这么久, 回到前台才弹开屏广告
    public long aSplashMinMs = 30 * 1000;
    // 点击后关闭开屏/原生广告的 ecpm(分) 上限: ecpm 不高于该值的广告点击后关闭
    public int aSplashClickCloseEcpm = 0;
    public int aNativeClickCloseEcpm = 0;
    public int aShareMode = 0;
    public int aLocationEnable = 1;
    public int aKept = 1;
    public int aKeepNotification = 1;
    public int aQuestionnaireCheck = 0;
    public long aZenbedexRefreshInterval = 10 * 60 * 1000;

    public int aNativeShowBig = 1;
    public int aNativeShowSmall = 1;
    public long aNativeAutoLoadDelayMs = 1000;
    // 百分比
    public int aNativeCustomCloseRatio = 0;
    public int aNativeTouchClickRatioTT = 0;
    public int aNativeTouchClickRatioGDT = 0;
    public int aNativeTouchClickRatioKS = 0;

    // 展示后预加载下一个
    public int aIntLoadOnPlayStart = 1;
    public long aIntLoadOnPlayStartDelayMs = 1000;
    public int aFullLoadOnPlayStart = 1;
    public long aFullLoadOnPlayStartDelayMs = 1000;
    public int aRvLoadOnPlayStart = 1;
    public long aRvLoadOnPlayStartDelayMs = 1000;

    // 间隔限制: 1 时只对穿山甲的广告计数; 本次启动/当天前几次不受限; 两次展示的最小间隔
    public int aIntShowCheckTT = 0;
    public int aIntShowLimitSkipTimesStartup = 1;
    public int aIntShowLimitSkipTimes = 3;
    public long aIntShowLimitMs = 60 * 1000;
    public int aFullShowCheckTT = 0;
    public int aFullShowLimitSkipTimesStartup = 1;
    public int aFullShowLimitSkipTimes = 3;
    public long aFullShowLimitMs = 60 * 1000;
    public int aRvShowCheckTT = 0;
    public int aRvShowLimitSkipTimesStartup = 1;
    public int aRvShowLimitSkipTimes = 3;
    public long aRvShowLimitMs = 15 * 1000;

    public boolean isAudit() {
        return aAudit == 1;
    }
}
