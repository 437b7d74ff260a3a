package net.fenrelix.luckycalendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;

/**
 * View that hands a touch-down to AttackListener at most once per 20 seconds.
 */
public class TGMaskView extends View {
    private AttackListener attackListener;
    private long lastAttackTime;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            // The 20000 ms window counts from the last forwarded touch-down. The time is stored
            // before the listener runs, so a false return still starts a new window.
            if (attackListener != null && (System.currentTimeMillis() - lastAttackTime > 20000L)) {
                lastAttackTime = System.currentTimeMillis();
                LogUtils.d("MaskView", "onAttack......");
                // Returning true consumes the ACTION_DOWN. Otherwise the event goes to the default
                // View handling.
                if (attackListener.onAttack()) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public interface AttackListener {
        boolean onAttack();
    }

    public void setAttack(AttackListener attackListener) {
        this.attackListener = attackListener;
    }

    public TGMaskView(Context context) {
        this(context, null);
    }

    public TGMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
