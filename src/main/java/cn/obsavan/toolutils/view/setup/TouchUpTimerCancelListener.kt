/*
 * Applies the same stop rules as TouchTimerCancelListener to the shared left and right timer
 * slots, nulling each slot after stopping its timer.
 */
package cn.obsavan.toolutils.view.setup

import android.view.MotionEvent
import android.view.View
import cn.obsavan.toolutils.TimerCounter
import kotlin.jvm.internal.Ref

/**
 * 抬起时取消左侧定时器，非移动事件取消右侧定时器
 */
class TouchUpTimerCancelListener(
    val leftTimer: Ref.ObjectRef<TimerCounter?>,
    val rightTimer: Ref.ObjectRef<TimerCounter?>,
    mode: Int
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // A MOVE leaves both timers running, DOWN stops only the right one, and UP or CANCEL stops
        // both.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            leftTimer.element?.let {
                it.stop()
                leftTimer.element = null
            }
        }
        if (event.action != MotionEvent.ACTION_MOVE) {
            rightTimer.element?.let {
                it.stop()
                rightTimer.element = null
            }
        }
        // Not consuming the event keeps the view's own click and long-press handling.
        return false
    }
}
