/*
 * Full-screen dialog that collects a real name and an ID number and submits them for real-name
 * verification. onCreate inflates the layout and wires the submit and close views, and show
 * stretches the window to fill the screen. submitVerification checks that both fields are
 * non-empty and then calls ApiClient.checkRealName. The dialog is dismissed only when the call
 * succeeds; on failure it stays open and shows a toast.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;

import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.ApiClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;

/**
 * 填写实名认证信息对话框
 */
public class RealNameDialog extends Dialog {
    public RealNameDialog(Context context) {
        // The CustomDialog style comes from the core module's resources.
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_renzheng_shiming);
        // Touches outside the dialog are ignored, so the user leaves through the close view or a
        // successful submit.
        setCanceledOnTouchOutside(false);
        initViews();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        super.show();

        // The width and height are changed after super.show(), on the window that show has just
        // displayed. This makes the dialog cover the whole screen instead of keeping the style's
        // default size.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    TextView titleView;
    TextView messageView;

    TextView submitView;
    View closeView;

    EditText nameInput;
    EditText idInput;

    private void initViews() {
        titleView = findViewById(R.id.rz_title);
        messageView = findViewById(R.id.rz_msg);
        submitView = findViewById(R.id.rz_get);
        closeView = findViewById(R.id.rz_close);

        nameInput = findViewById(R.id.rz_name);
        idInput = findViewById(R.id.rz_id);

        // Method references send each click to the private handlers below.
        submitView.setOnClickListener(this::submitVerification);
        closeView.setOnClickListener(this::onCloseClicked);
    }

    /**
     * 提交验证信息
     */
    private void submitVerification(View view) {
        String name = nameInput.getText().toString();
        String id = idInput.getText().toString();

        // TextUtils.isEmpty treats null and "" as empty. Input made only of spaces passes this
        // check and is sent unchanged.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入你的真实姓名");
            return;
        }

        if (TextUtils.isEmpty(id)) {
            ToastUtils.showShort("请输入你的身份证号码");
            return;
        }

        // Success shows a toast and then dismisses. On failure the dialog stays open so the user
        // can edit the fields.
        ApiClient.checkRealName(name, id, new IDataBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showShort("实名认证成功");
                dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, int code, String msg) {
                // The toast joins the message and the code, so msg "invalid" with code 403 shows
                // "invalid[403]".
                ToastUtils.showShort(msg + "[" + code + "]");
            }
        });
    }

    private void onCloseClicked(View view) {
        dismiss();
    }
}
