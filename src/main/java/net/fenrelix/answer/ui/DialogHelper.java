package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fenrelix.core.R;

/**
 * 提示公告对话框
 */
public class DialogHelper extends Dialog {
    public interface ConfirmListener {
        /**
         * @return 是否关闭对话框
         */
        boolean onConfirm();
    }

    String title;
    String content;
    ConfirmListener confirmListener;

    public DialogHelper(Context context, String title, String content) {
        super(context, R.style.CustomDialog);
        this.title = title;
        this.content = content;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);
        setCancelable(false);
        ((TextView) findViewById(R.id.notice_title)).setText(title);
        ((TextView) findViewById(R.id.notice_content)).setText(content);
        findViewById(R.id.notice_confirm).setOnClickListener(this::onConfirmClicked);
    }

    private void onConfirmClicked(View view) {
        if (confirmListener == null || confirmListener.onConfirm()) {
            dismiss();
        }
    }
}
