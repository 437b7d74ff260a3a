package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.support.ApkIntents;

/**
 * 推荐应用已下载，提示安装
 */
public class RecommendAppDialog extends Dialog {
    RecommendApp app;

    public RecommendAppDialog(Context context, RecommendApp app) {
        super(context, R.style.CustomDialog);
        this.app = app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend_app);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.ra_install).setOnClickListener(this::onInstallClicked);
        findViewById(R.id.ra_close).setOnClickListener(view -> dismiss());
    }

    private void onInstallClicked(View view) {
        dismiss();
        Intent install = ApkIntents.getInstallIntent(app.localPath);
        if (install != null) {
            getContext().startActivity(install);
        }
    }
}
