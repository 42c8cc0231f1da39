/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.core.FloatingWindowHelper (EasyFloat is not served by
 * Maven Central): one system-overlay window holding a ParentFrameLayout that wraps its content and
 * is dragged by moving the window.
 */
package com.lzf.easyfloat.core

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import com.lzf.easyfloat.data.FloatConfig
import com.lzf.easyfloat.widget.ParentFrameLayout

class FloatingWindowHelper(private val context: Context, val config: FloatConfig) {
    var view: ParentFrameLayout? = null
        private set

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    @Suppress("DEPRECATION")
    private val params = WindowManager.LayoutParams().apply {
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
        format = PixelFormat.RGBA_8888
        flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // The window wraps its content; widthMatch/heightMatch let the layout fill the window.
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        gravity = if (config.gravity == 0) Gravity.START or Gravity.TOP else config.gravity
        val at = if (config.locationPair == Pair(0, 0)) config.offsetPair else config.locationPair
        x = at.first
        y = at.second
    }

    fun windowManager(): WindowManager = windowManager

    fun layoutParams(): WindowManager.LayoutParams = params

    /** Adds the window; false (reported to createdResult) when the system refuses it. */
    fun create(): Boolean {
        val root = ParentFrameLayout(context)
        root.tag = config.floatTag
        root.mover = { dx, dy ->
            params.x += dx
            params.y += dy
            windowManager.updateViewLayout(root, params)
        }
        return try {
            windowManager.addView(root, params)
            view = root
            root.setFloatConfig(config)
            config.layoutView = root
            config.callbacks?.createdResult(true, null, root)
            true
        } catch (e: Exception) {
            config.callbacks?.createdResult(false, e.toString(), null)
            false
        }
    }

    fun setVisible(visible: Boolean) {
        val root = view ?: return
        root.visibility = if (visible) android.view.View.VISIBLE else android.view.View.GONE
        config.showing = visible
        if (visible) config.callbacks?.show(root) else config.callbacks?.hide(root)
    }

    /** Removes the window and forgets it. */
    fun dismiss() {
        view?.let { windowManager.removeViewImmediate(it) }
        view = null
        config.showing = false
        FloatingWindowManager.windowMap.remove(config.floatTag ?: FloatingWindowManager.DEFAULT_TAG)
        config.callbacks?.dismiss()
    }
}
