/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.interfaces.OnFloatCallbacks (EasyFloat is not served by
 * Maven Central): life-cycle and drag events of a float window.
 */
package com.lzf.easyfloat.interfaces

import android.view.MotionEvent
import android.view.View

interface OnFloatCallbacks {
    fun createdResult(isCreated: Boolean, msg: String?, view: View?)
    fun show(view: View)
    fun hide(view: View)
    fun dismiss()
    fun touchEvent(view: View, event: MotionEvent)
    fun drag(view: View, event: MotionEvent)
    fun dragEnd(view: View)
}
