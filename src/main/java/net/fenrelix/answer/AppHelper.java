package net.fenrelix.answer;

import android.app.Application;
import android.net.Uri;

import com.app.http.HostConfig;

import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.data.AppFlags;
import net.fenrelix.luckycalendar.data.DataHelper;

/**
 * 本应用的接入信息: 应用 id, 三个环境的接口地址; 也是交给 HttpManager 的 HostConfig.
 */
public class AppHelper implements HostConfig {
    static final String APP_ID = "awdttn6";

    final Application app;

    public AppHelper(Application app) {
        this.app = app;
    }

    // DataHelper.init 的应用名
    public String getAppName() {
        return app.getString(R.string.app_name);
    }

    public String getAppId() {
        return APP_ID;
    }

    public String getDefaultEndpoint() {
        return "https://api.example";
    }

    public String getPreviewEndpoint() {
        return "https://admin.example";
    }

    public String getTestEndpoint() {
        return "https://qa.example";
    }

    // 网页登录 cookie tang_appDomain
    public String getAppDomain() {
        return Uri.parse(getHost()).getHost();
    }

    // 激励视频服务端回调带回的数据
    public String getCustomData() {
        return getAppId();
    }

    @Override
    public String getHost() {
        int env = DataHelper.getCurEnv(AppFlags.env);
        return env == 2 ? getTestEndpoint() : env == 1 ? getPreviewEndpoint() : getDefaultEndpoint();
    }

    @Override
    public String getBackupHost() {
        return null;
    }

    @Override
    public String getAppKey() {
        return getAppId();
    }
}
