// Stand-in for the Tongdun captcha SDK's settings (a verification service, not rebuilt): holds what the app sets.
package cn.zenbedex.captchalib;

public class CaptchaConfig {
    final String partnerCode;

    private CaptchaConfig(Builder builder) {
        partnerCode = builder.partnerCode;
    }

    public static class Builder {
        private String partnerCode = "";

        public Builder appName(String appName) { return this; }

        public Builder partnerCode(String partnerCode) { this.partnerCode = partnerCode; return this; }

        public Builder tapToClose(boolean tapToClose) { return this; }

        public Builder openLog(boolean openLog) { return this; }

        public Builder timeOut(int millis) { return this; }

        public Builder setLanguage(int language) { return this; }

        public Builder hideCompInfo(boolean hide) { return this; }

        public Builder hideWebCloseButton(boolean hide) { return this; }

        public Builder skipChallenge(boolean skip) { return this; }

        public CaptchaConfig build() { return new CaptchaConfig(this); }
    }
}
