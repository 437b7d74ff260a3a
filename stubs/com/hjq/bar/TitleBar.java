// Stand-in for TitleBar (com.hjq:titlebar), not served by a registry: a bar with a back button,
// a title and a right-hand menu button, each reported to the OnTitleBarListener.
package com.hjq.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends LinearLayout {
    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        leftView = addItem("‹", 0);
        titleView = addItem("", 1);
        rightView = addItem("⋯", 0);
    }

    private TextView addItem(String text, int weight) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setPadding(32, 24, 32, 24);
        addView(v, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return v;
    }

    public TitleBar setOnTitleBarListener(final OnTitleBarListener listener) {
        leftView.setOnClickListener(v -> listener.onLeftClick(v));
        titleView.setOnClickListener(v -> listener.onTitleClick(v));
        rightView.setOnClickListener(v -> listener.onRightClick(v));
        return this;
    }

    public TextView getRightView() {
        return rightView;
    }
}
