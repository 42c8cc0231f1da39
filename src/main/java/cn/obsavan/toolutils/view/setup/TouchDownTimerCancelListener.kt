package cn.obsavan.toolutils.view.setup

import android.view.MotionEvent
import android.view.View
import cn.obsavan.toolutils.TimerCounter
import kotlin.jvm.internal.Ref

/**
 * 非移动事件取消左侧定时器，抬起时取消右侧定时器
 */
class TouchDownTimerCancelListener(
    val leftTimer: Ref.ObjectRef<TimerCounter?>,
    val rightTimer: Ref.ObjectRef<TimerCounter?>
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The roles are swapped here: the left timer stops on any non-move action, and the right
        // timer only on UP or CANCEL.
        if (event.action != MotionEvent.ACTION_MOVE) {
            leftTimer.element?.let {
                it.stop()
                leftTimer.element = null
            }
        }
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            rightTimer.element?.let {
                it.stop()
                rightTimer.element = null
            }
        }
        // Returning false leaves the event to the view's own click handling.
        return false
    }
}
