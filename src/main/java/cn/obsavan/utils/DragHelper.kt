package cn.obsavan.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Lets target be moved by dragging handle (the two may be the same view, e.g. a floating panel).
 * Every touch still goes to handle's own onTouchEvent first; only a gesture that handle does not take
 * for itself moves target, by translation, so a pager or list keeps its own scrolling.
 */
@SuppressLint("ClickableViewAccessibility")
class DragHelper(private val handle: View, private val target: View) : View.OnTouchListener {

    private var downX = 0f
    private var downY = 0f
    private var startX = 0f
    private var startY = 0f

    init {
        handle.setOnTouchListener(this)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val handled = v.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                startX = target.translationX
                startY = target.translationY
            }
            MotionEvent.ACTION_MOVE -> if (!handled) {
                target.translationX = startX + event.rawX - downX
                target.translationY = startY + event.rawY - downY
            }
        }
        return true
    }
}
