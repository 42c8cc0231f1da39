package cn.obsavan.utils

import android.view.View

/** A view's left/top edge on screen, in px (ViewUtils.getOnScreenX/Y). */
object ViewPosition {
    @JvmStatic fun getX(view: View?): Float = ViewUtils.getOnScreenX(view)
    @JvmStatic fun getY(view: View?): Float = ViewUtils.getOnScreenY(view)
}
