/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.widget.ParentFrameLayout (EasyFloat is not served by
 * Maven Central): the root of a float view; it inflates the configured layout and drags itself.
 */
package com.lzf.easyfloat.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import com.lzf.easyfloat.data.FloatConfig

@SuppressLint("ViewConstructor")
class ParentFrameLayout(context: Context) : FrameLayout(context) {
    private var config: FloatConfig? = null
    private var lastX = 0f
    private var lastY = 0f

    /** Moves the view by (dx, dy); the window version moves the window instead. */
    var mover: (Int, Int) -> Unit = { dx, dy ->
        translationX += dx
        translationY += dy
    }

    fun setFloatConfig(config: FloatConfig) {
        this.config = config
        val id = config.layoutId ?: return
        val view = LayoutInflater.from(context).inflate(id, this, false)
        addView(view)
        config.invokeView?.invoke(view)
        config.showing = true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            lastX = ev.rawX
            lastY = ev.rawY
        }
        // A move of more than 10 px takes the gesture away from the children as a drag.
        return config?.dragEnable == true && ev.action == MotionEvent.ACTION_MOVE &&
                (Math.abs(ev.rawX - lastX) > 10 || Math.abs(ev.rawY - lastY) > 10)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val config = config ?: return false
        config.callbacks?.touchEvent(this, event)
        if (!config.dragEnable) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                mover((event.rawX - lastX).toInt(), (event.rawY - lastY).toInt())
                lastX = event.rawX
                lastY = event.rawY
                config.callbacks?.drag(this, event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> config.callbacks?.dragEnd(this)
        }
        return true
    }
}
