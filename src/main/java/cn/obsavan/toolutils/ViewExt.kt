@file:JvmName("ViewExt")

package cn.obsavan.toolutils

import android.view.View

// Extension forms of ViewUtils.getOnScreenX/Y (the view's left/top edge on screen, in pixels).

fun View.getOnScreenX(): Float = ViewUtils.getOnScreenX(this)
fun View.getOnScreenY(): Float = ViewUtils.getOnScreenY(this)

val View.onScreenX: Float
    @JvmName("onScreenX") get() = ViewUtils.getOnScreenX(this)
val View.onScreenY: Float
    @JvmName("onScreenY") get() = ViewUtils.getOnScreenY(this)
