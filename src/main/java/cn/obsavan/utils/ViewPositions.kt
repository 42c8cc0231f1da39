/*
 * Forwards screen-position, text-colour and show/hide calls to ViewUtils under short names, so a
 * null view reads as 0 and a null target is left alone.
 */
package cn.obsavan.utils

import android.view.View
import android.widget.TextView

/** Short names for ViewUtils' screen positions and toggles. */
object ViewPositions {
    @JvmStatic fun getX(view: View?): Float = ViewUtils.getOnScreenX(view)
    @JvmStatic fun getY(view: View?): Float = ViewUtils.getOnScreenY(view)
    @JvmStatic fun yOf(view: View?): Float = ViewUtils.getOnScreenY(view)
    @JvmStatic fun setTextColor(view: TextView, color: Int) = ViewUtils.setTextColor(view, color)
    @JvmStatic fun toggle(btn: View?, target: View?) = ViewUtils.toggleExpand(btn, target)
    @JvmStatic fun toggleVisibility(btn: View?, target: View?) = ViewUtils.toggleExpand(btn, target)
}
