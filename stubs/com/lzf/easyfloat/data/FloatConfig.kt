/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.data.FloatConfig (EasyFloat is not served by Maven
 * Central): the settings and state of one float window.
 */
package com.lzf.easyfloat.data

import android.view.View
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.interfaces.OnFloatAnimator
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.lzf.easyfloat.interfaces.OnInvokeView

class FloatConfig {
    var layoutId: Int? = null
    var layoutView: View? = null
    var floatTag: String? = null
    var invokeView: OnInvokeView? = null
    var callbacks: OnFloatCallbacks? = null
    var showPattern = ShowPattern.CURRENT_ACTIVITY
    var dragEnable = true
    var widthMatch = false
    var heightMatch = false
    var gravity = 0
    /** Offset from the gravity position, used when locationPair is (0, 0). */
    var offsetPair = Pair(0, 0)
    /** Absolute position of the window; (0, 0) means none. */
    var locationPair = Pair(0, 0)
    /** Class names of activities in which the window is not shown. */
    val filterSet = mutableSetOf<String>()
    var animatorProvider: OnFloatAnimator? = null
    var animationParam: Any? = null
    var showing = false
    var animating = false
    /** Set by the player while a gesture must not be interrupted by auto-hiding. */
    var autoHideSuspended = false
}
