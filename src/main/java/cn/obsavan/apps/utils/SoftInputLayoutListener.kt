/*
 * On every global layout pass, measures how much of the window the IME covers and shifts
 * targetView by that amount when the keyboard opens, then back when it closes. shownFlag keeps
 * state across calls, so the translation and callback fire only on a change between open and
 * closed. matchEditTextFlag records whether editView had focus when the keyboard was seen open;
 * the closing shift happens only if it did.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.jvm.internal.Ref

class SoftInputLayoutListener(
    val anchorView: View?,
    val targetView: View?,
    val window: Window,
    val offset: Int,
    val matchEditTextFlag: Ref.BooleanRef,
    val editView: View?,
    val shownFlag: Ref.BooleanRef,
    val callback: ((Float) -> Unit)?
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val anchor = anchorView
        val target = targetView
        val win = window
        var extra = offset
        val matchEt = matchEditTextFlag
        val editText = editView
        val isSoftKeyboardOpened = shownFlag
        val callback = callback
        var anchorBottom = 0
        if (anchor != null && target != null) {
            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            // This is the anchor's bottom edge in window coordinates. It stays 0 when either view
            // is null, so no anchor offset is subtracted.
            anchorBottom = location[1] + anchor.height
        }
        //计算软键盘显示范围
        var decorViewHeight = win.decorView.bottom
        val rootView = win.decorView
        val rootWindowInsets =
            ViewCompat.getRootWindowInsets(rootView)
        if (rootWindowInsets != null) {
            val bottom = rootWindowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val visible = rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime())
            // Example: decor bottom 2000, anchor bottom 1800, IME inset 700 and offset 0 give
            // -500. A translationY of -500 moves the target up 500 px.
            decorViewHeight = decorViewHeight - anchorBottom - bottom
            decorViewHeight -= extra
            if (visible) { //软键盘处于显示状态
                matchEt.element = editText == null || editText.hasFocus()
                // With a null editView any open keyboard counts as a match.
                if (!isSoftKeyboardOpened.element && matchEt.element) { //软键盘从关闭到打开状态的过程
                    target?.translationY = decorViewHeight.toFloat()
                    callback?.invoke(decorViewHeight.toFloat())
                }
                isSoftKeyboardOpened.element = true
            } else { //软键盘处于关闭状态
                if (isSoftKeyboardOpened.element && matchEt.element) { //软键盘从打开到关闭状态的过程
                    target?.translationY = 0F
                    callback?.invoke(0F)
                }
                isSoftKeyboardOpened.element = false
            }
        }
    }
}
