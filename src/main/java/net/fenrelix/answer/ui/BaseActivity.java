package net.fenrelix.answer.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

/**
 * 页面基类：全屏/沉浸式状态栏、状态栏样式和加载框
 */
public class BaseActivity extends FragmentActivity {
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (isImmersive()) {
            setStatusBarStyle(true, false);
        }
    }

    /** 是否沉浸式状态栏（状态栏与页面同色，深色图标） */
    @Override
    public boolean isImmersive() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    /**
     * @param darkFont    状态栏使用深色文字图标
     * @param translucent 页面内容延伸到状态栏下
     */
    public void setStatusBarStyle(boolean darkFont, boolean translucent) {
        int flags = translucent ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0;
        setSystemUiFlags(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
    }

    public void setSystemUiFlags(int flags) {
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void showLoading(String message) {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setCancelable(false);
        }
        loading.setMessage(message);
        loading.show();
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
