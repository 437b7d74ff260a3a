package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.data.WechatHelper;

/**
 * 登录对话框: 微信登录
 */
public class LoginDialog extends Dialog {
    public LoginDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.login_wx).setOnClickListener(this::onLoginClicked);
        findViewById(R.id.login_close).setOnClickListener(view -> dismiss());
    }

    private void onLoginClicked(View view) {
        dismiss();
        WechatHelper.sendLoginRequest();
    }
}
