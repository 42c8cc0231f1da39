/*
 * Stops the two shared repeat timers as a touch ends, clearing each slot after stopping it so that
 * a later long press can start a fresh timer.
 */
package cn.obsavan.toolutils.view.setup

import android.view.MotionEvent
import android.view.View
import cn.obsavan.toolutils.TimerCounter
import kotlin.jvm.internal.Ref

/**
 * 通用定时器取消监听器
 * 抬起时取消左侧定时器，非移动事件取消右侧定时器
 */
class TouchTimerCancelListener(
    val leftTimer: Ref.ObjectRef<TimerCounter?>,
    val rightTimer: Ref.ObjectRef<TimerCounter?>
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The left timer keeps running through DOWN and MOVE and stops only on UP or CANCEL.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            leftTimer.element?.let {
                it.stop()
                leftTimer.element = null
            }
        }
        // The right timer stops on every non-MOVE action, including the DOWN that starts a new
        // touch.
        if (event.action != MotionEvent.ACTION_MOVE) {
            rightTimer.element?.let {
                it.stop()
                rightTimer.element = null
            }
        }
        // Returning false lets the view still handle the touch, so its click and long-click
        // listeners keep working.
        return false
    }
}
