/*
 * Per-tick decrement for an EditText-backed counter. It lowers the shared value and clamps it at
 * the minimum, and otherwise queues an EditTextUpdateTask on the UI thread that rewrites the text
 * and notifies the listener.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.TimerCounter
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref

class EditTextDecrementCallback(
    private val counter: Ref.IntRef,
    private val minimum: Int,
    private val editText: EditText,
    private val changeListener: (Int, TextView) -> Unit,
) : TimerCounter.CountListener {
    override fun count(time: Int) {
        val next = counter.element - 1
        counter.element = next
        // Clamping skips the UI post, so the field keeps showing the last in-range value.
        if (next < minimum) {
            counter.element = minimum
        } else {
            ThreadUtils.runOnUiThread(EditTextUpdateTask(editText, counter, changeListener))
        }
    }

    override fun finish() = Unit
}
