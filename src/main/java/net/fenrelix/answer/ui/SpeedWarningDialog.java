/*
 * Countdown dialog that shows the remaining seconds, lowers the count once a second on the main
 * handler, and runs a callback when the count passes zero. show posts countdownTask fresh. Each
 * run updates both text views, lowers seconds by one, and then either schedules itself again or
 * dismisses the dialog and fires onFinish. The answer view, the close view and cancelling all
 * remove the pending task, so onFinish runs only from the countdown path.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;

import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.support.Handlers;

/**
 * 超速惩罚提示界面
 */
public class SpeedWarningDialog extends Dialog {
    public SpeedWarningDialog(Context context, int seconds, Runnable onFinish) {
        super(context, R.style.CustomDialog);
        // seconds is lowered in place and never reset, so showing the same instance again
        // continues from the count that is left.
        this.seconds = seconds;
        this.onFinish = onFinish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_speed_warning);
        setCanceledOnTouchOutside(false);
        // Cancelling, for example with the back key, stops the countdown so onFinish is never
        // reached.
        setOnCancelListener(dialog -> Handlers.mainHandler.removeCallbacks(countdownTask));
        initViews();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
        // Removing the task before posting keeps a single chain of ticks even if show is called on
        // a dialog that is already visible.
        Handlers.mainHandler.removeCallbacks(countdownTask);
        Handlers.mainHandler.post(countdownTask);
    }

    TextView timeView;
    TextView waitView;
    TextView answerView;

    View closeView;

    private void initViews() {
        timeView = findViewById(R.id.w_time);
        waitView = findViewById(R.id.w_wait);
        answerView = findViewById(R.id.w_answer);
        closeView = findViewById(R.id.w_close);

        answerView.setOnClickListener(this::onAnswerClicked);
        closeView.setOnClickListener(this::onCloseClicked);
    }

    int seconds = 0;
    Runnable onFinish = null;

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            timeView.setText(seconds + "秒");
            waitView.setText(String.format("继续观看（%ss）", seconds));
            // Trace for seconds = 3: the views show 3, 2, 1 and 0, one second apart. After 0 is
            // shown the count becomes -1, and the dialog closes and runs onFinish.
            seconds--;
            if (seconds < 0) {
                dismiss();
                // This branch does not schedule the task again, and the removal also clears any
                // copy still waiting in the queue.
                Handlers.mainHandler.removeCallbacks(this);
                LogUtils.d("SpeedWarning", "计时结束，开始展示广告...");
                if (onFinish != null) {
                    onFinish.run();
                }
            } else {
                Handlers.mainHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 去答题
     */
    private void onAnswerClicked(View view) {
        // Choosing to answer cancels the countdown, so onFinish does not run.
        Handlers.mainHandler.removeCallbacks(countdownTask);
        dismiss();
    }

    private void onCloseClicked(View view) {
        Handlers.mainHandler.removeCallbacks(countdownTask);
        dismiss();
    }
}
