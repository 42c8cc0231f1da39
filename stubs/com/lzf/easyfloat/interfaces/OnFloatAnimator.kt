/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.interfaces.OnFloatAnimator (EasyFloat is not served by
 * Maven Central): builds the animator run before a float window is removed.
 */
package com.lzf.easyfloat.interfaces

import android.animation.Animator
import android.view.View
import android.view.WindowManager

interface OnFloatAnimator {
    fun createDismissAnimator(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, param: Any?): Animator?
}
