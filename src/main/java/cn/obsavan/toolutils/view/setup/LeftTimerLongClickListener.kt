/*
 * Long-press handler for the decrease side of a TextView counter. If the shared reference holds no
 * timer, it builds one around DecrementCounterCallback with the given floor and starts it.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.TextView
import cn.obsavan.toolutils.TimerCounter
import kotlin.jvm.internal.Ref

class LeftTimerLongClickListener(
    private val leftTimer: Ref.ObjectRef<TimerCounter?>,
    private val counter: Ref.IntRef,
    private val limit: Int,
    private val changeListener: (Int, TextView) -> Unit,
    private val textView: TextView,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        // Nothing here clears the reference, so once set, further long presses start nothing new.
        if (leftTimer.element == null) {
            val callback = DecrementCounterCallback(counter, limit, changeListener, textView)
            leftTimer.element = TimerCounter(callback)
            leftTimer.element?.start(100)
        }
        return false
    }
}
