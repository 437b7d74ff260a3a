package net.fenrelix.luckycalendar.dialog;

import android.support.v4.app.FragmentManager;
import android.view.View;

import net.fenrelix.luckycalendar.ui.dialog.BaseBottomDialog;

/**
 * 底部弹框：BottomDialog.create(fm).setLayoutRes(..).setOnBindViewListener(..).show()
 */
public class BottomDialog extends BaseBottomDialog {
    private FragmentManager fragmentManager;
    private int layoutRes;
    private float dimAmount = super.getDimAmount();
    private boolean canceledOnTouchOutside = true;
    private String tag = super.getDialogTag();
    private OnBindViewListener onBindViewListener;

    public interface OnBindViewListener {
        void onBindView(View view);
    }

    public static BottomDialog create(FragmentManager manager) {
        BottomDialog dialog = new BottomDialog();
        dialog.fragmentManager = manager;
        return dialog;
    }

    public BottomDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BottomDialog setBackCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public BottomDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BottomDialog setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public BottomDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public BottomDialog setOnBindViewListener(OnBindViewListener listener) {
        this.onBindViewListener = listener;
        return this;
    }

    public void show() {
        show(fragmentManager);
    }

    @Override
    public int getLayoutRes() {
        return layoutRes;
    }

    @Override
    public float getDimAmount() {
        return dimAmount;
    }

    @Override
    public String getDialogTag() {
        return tag;
    }

    @Override
    public void setupView(View view) {
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (onBindViewListener != null) {
            onBindViewListener.onBindView(view);
        }
    }
}
