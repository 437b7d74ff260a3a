package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fenrelix.core.R;

/**
 * 消息对话框: 标题、内容、确定/取消按钮
 */
public class MessageDialog extends Dialog {
    public interface ButtonListener {
        /**
         * @return 是否保持对话框打开
         */
        boolean onClick(View view);
    }

    String title;
    String message;
    String positiveText = "确定";
    String negativeText = "取消";
    boolean showNegative = true;
    ButtonListener positiveListener;
    ButtonListener negativeListener;

    public MessageDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public MessageDialog title(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog message(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog positiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public MessageDialog negativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public MessageDialog showNegative(boolean show) {
        this.showNegative = show;
        return this;
    }

    public MessageDialog onPositive(ButtonListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public MessageDialog onNegative(ButtonListener listener) {
        this.negativeListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.msg_title)).setText(title);
        ((TextView) findViewById(R.id.msg_content)).setText(message);
        TextView positive = findViewById(R.id.msg_positive);
        TextView negative = findViewById(R.id.msg_negative);
        positive.setText(positiveText);
        negative.setText(negativeText);
        negative.setVisibility(showNegative ? View.VISIBLE : View.GONE);
        positive.setOnClickListener(view -> onButtonClicked(positiveListener, view));
        negative.setOnClickListener(view -> onButtonClicked(negativeListener, view));
    }

    private void onButtonClicked(ButtonListener listener, View view) {
        if (listener == null || !listener.onClick(view)) {
            dismiss();
        }
    }
}
