/*
 * On long press, starts one TimerCounter that repeatedly runs EditTextIncrementCallback on the
 * shared counter, limit and editText, and parks it in rightTimer so touch listeners can stop it.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.TimerCounter
import kotlin.jvm.internal.Ref

/**
 * 长按时启动计时器，重复执行递增回调
 */
class LongPressRepeatListener(
    val rightTimer: Ref.ObjectRef<TimerCounter?>,
    val counter: Ref.IntRef, val limit: Int,
    val editText: EditText, val changeListener: (Int, TextView) -> Unit
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        // While a timer is running, further long presses start nothing; the touch listeners must
        // null the slot for a later press to start again.
        if (rightTimer.element == null) {
            val t = TimerCounter(EditTextIncrementCallback(counter, limit, editText, changeListener))
            rightTimer.element = t
            t.start(100)
        }
        // Returning false leaves the long press unconsumed, so the view can still deliver its
        // normal click on release.
        return false
    }
}
