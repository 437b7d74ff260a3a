package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import net.fenrelix.core.R;

/**
 * 问卷奖励对话框
 */
public class QuestionnaireDialog extends Dialog {
    String amount;

    public QuestionnaireDialog(Context context, String amount) {
        super(context, R.style.CustomDialog);
        this.amount = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_questionnaire);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.q_amount)).setText("答题奖励 " + amount);
        findViewById(R.id.q_close).setOnClickListener(view -> dismiss());
    }
}
