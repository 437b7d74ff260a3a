// Stand-in for the Tongdun captcha SDK's callback (a verification service, not rebuilt).
package cn.zenbedex.captchalib;

public interface FMCaptchaCallBack {
    void onReady();

    void onSuccess(String captchaId);

    void onFailed(int code, String message);
}
