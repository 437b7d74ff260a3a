package net.fenrelix.answer.ui;

import android.app.Activity;
import android.os.Bundle;

import net.fenrelix.answer.BaseApplication;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.data.DataHelper;

/**
 * 启动页: 首次启动先征得隐私同意, 同意后初始化各 SDK 进入主界面, 不同意则退出.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DataHelper.isPrivacyShowed()) {
            startMain();
            return;
        }
        setContentView(R.layout.activity_splash);
        findViewById(R.id.privacy_agree).setOnClickListener(v -> {
            DataHelper.setPrivacyShowed();
            BaseApplication.instance.initSdks();
            startMain();
        });
        findViewById(R.id.privacy_refuse).setOnClickListener(v -> finish());
    }

    void startMain() {
        startActivity(BaseApplication.instance.getMainIntent());
        finish();
    }
}
