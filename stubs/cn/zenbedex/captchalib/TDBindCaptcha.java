// Stand-in for the Tongdun captcha SDK (a verification service, not rebuilt). verify() reports ready, then success
// with a new captcha id; when the system property "captcha.fail" holds an error code it reports that failure instead.
package cn.zenbedex.captchalib;

import android.app.Activity;

import java.util.UUID;

public class TDBindCaptcha {
    private final CaptchaConfig config;
    private final FMCaptchaCallBack callBack;

    private TDBindCaptcha(CaptchaConfig config, FMCaptchaCallBack callBack) {
        this.config = config;
        this.callBack = callBack;
    }

    public static TDBindCaptcha init(Activity activity, CaptchaConfig config, FMCaptchaCallBack callBack) {
        return new TDBindCaptcha(config, callBack);
    }

    public void verify() {
        callBack.onReady();
        String failure = System.getProperty("captcha.fail");
        if (failure != null) {
            callBack.onFailed(Integer.parseInt(failure), "captcha failed");
        } else {
            callBack.onSuccess(config.partnerCode + "-" + UUID.randomUUID());
        }
    }
}
