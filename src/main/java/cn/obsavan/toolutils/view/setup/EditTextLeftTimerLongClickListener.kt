/*
 * Long-press handler that starts a decrementing timer for an EditText counter. The timer is kept
 * in a shared reference, so repeated long presses reuse it rather than stacking timers.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.TimerCounter
import kotlin.jvm.internal.Ref

class EditTextLeftTimerLongClickListener(
    private val leftTimer: Ref.ObjectRef<TimerCounter?>,
    private val counter: Ref.IntRef,
    limit: Int,
    private val editText: EditText,
    private val changeListener: (Int, TextView) -> Unit,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        // Nothing here clears the reference, so once a timer is stored, later long presses do
        // nothing.
        if (leftTimer.element == null) {
            val callback = EditTextDecrementCallback(counter, 0, editText, changeListener)
            leftTimer.element = TimerCounter(callback)
            leftTimer.element?.start(100)
        }
        // Returning false leaves the long click unconsumed by this handler.
        return false
    }
}
