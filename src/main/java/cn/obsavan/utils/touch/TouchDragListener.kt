package cn.obsavan.utils.touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Touch listener for a drag handle: reports the down, move and up of each gesture on the view to its
 * Callback (x, y in the view, rx, ry on the screen). The callback's event is the current MotionEvent.
 */
class TouchDragListener(val callback: Callback) : View.OnTouchListener {

    abstract class Callback {
        var event: MotionEvent? = null
        open fun onDown(v: View?, x: Float, y: Float) {}
        open fun onMove(v: View?, x: Float, y: Float, rx: Float, ry: Float) {}
        open fun onUp(v: View?, x: Float, y: Float) {}
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        callback.event = event
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> callback.onDown(v, event.x, event.y)
            MotionEvent.ACTION_MOVE -> callback.onMove(v, event.x, event.y, event.rawX, event.rawY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> callback.onUp(v, event.x, event.y)
        }
        return true
    }
}
