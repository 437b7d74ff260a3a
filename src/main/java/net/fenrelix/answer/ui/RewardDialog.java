package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import net.fenrelix.core.R;

/**
 * 推荐应用奖励对话框
 */
public class RewardDialog extends Dialog {
    String amount;

    public RewardDialog(Context context, String amount) {
        super(context, R.style.CustomDialog);
        this.amount = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.reward_amount)).setText("恭喜获得 " + amount + " 元");
        findViewById(R.id.reward_close).setOnClickListener(view -> dismiss());
    }
}
