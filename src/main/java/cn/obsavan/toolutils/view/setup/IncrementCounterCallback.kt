/*
 * Per-tick increment for a TextView counter. It raises the shared value and caps it at the
 * maximum, and for in-range values it posts a mode-0 CounterValueTask that reports the value to
 * the listener.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.TextView
import cn.obsavan.toolutils.TimerCounter
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref

class IncrementCounterCallback(
    private val counter: Ref.IntRef,
    private val maximum: Int,
    private val changeListener: (Int, TextView) -> Unit,
    private val textView: TextView,
) : TimerCounter.CountListener {
    override fun count(time: Int) {
        val next = counter.element + 1
        counter.element = next
        // The task reads the counter again when it runs, so later ticks may already have moved the
        // value.
        if (next > maximum) counter.element = maximum else ThreadUtils.runOnUiThread(CounterValueTask(changeListener, counter, textView, 0))
    }

    override fun finish() = Unit
}
