/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.interfaces.OnInvokeView (EasyFloat is not served by
 * Maven Central): receives the float window's inflated layout.
 */
package com.lzf.easyfloat.interfaces

import android.view.View

fun interface OnInvokeView {
    fun invoke(view: View?)
}
