/*
 * Hosts a dialog fragment as a full-width panel, anchored at the bottom or centred depending on
 * isBottom(). onCreate picks the matching style, and onCreateView inflates the subclass layout.
 * onStart sets the window's dim, size and gravity, then hands the root view to setupView, so
 * setupView runs on every start. show commits without the state check, and dismiss pairs with
 * that.
 */
package net.fenrelix.luckycalendar.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import net.fenrelix.core.R
import java.util.HashMap

abstract class BaseBottomDialog : DialogFragment() {
    private var cache: HashMap<*, *>? = null
    abstract fun getLayoutRes(): Int

    abstract fun setupView(view: View?)
    open fun getDimAmount(): Float = 0.2f

    open fun isBottom(): Boolean = true
    /**
     * Only values above zero are applied as the window height. Zero and negative values fall back
     * to WRAP_CONTENT, and that includes this default MATCH_PARENT, which is -1. So a subclass
     * that does not override gets a wrap-content height.
     */
    open fun getHeight(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    /**
     * show passes this value as the fragment transaction tag, so every subclass that does not
     * override it shares the same tag.
     */
    open fun getDialogTag(): String {
        return "default-tag"
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isBottom())
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
        else
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialogCenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(this.getLayoutRes(), container, false)
    }

    override fun onStart() {
        super.onStart()
        // Assumes the fragment owns a dialog that has a window; if either is null, this throws
        // before any attribute is set.
        val window: Window = dialog!!.window!!
        val params = window.attributes
        params.dimAmount = getDimAmount()
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        if (getHeight() > 0) {
            params.height = getHeight()
        } else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        if (isBottom())
            params.gravity = Gravity.BOTTOM
        else
            params.gravity = Gravity.CENTER
        window.attributes = params
        // Called on every onStart, so code in setupView must tolerate running again after the
        // dialog comes back from the background.
        setupView(view)
    }

    fun show(fragmentManager: FragmentManager) {
        fragmentManager.beginTransaction()
                .add(this, getDialogTag())
                .commitAllowingStateLoss()
    }

    override fun dismiss() {
        // 由于show的时候使用commitAllowingStateLoss
        // 所以dismiss的时候需要使用dismissAllowingStateLoss方法
        // 这样避免报异常
        super.dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
