/*
 * Timer listener that lowers a shared counter by one on each tick. While the value stays at or
 * above its minimum, it posts a UI-thread update that carries the listener, the counter and the
 * view.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.TextView
import cn.obsavan.apps.extend.evlayout.EvUpdateRunnable
import cn.obsavan.toolutils.TimerCounter
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref

class DecrementCounterCallback(
    private val counter: Ref.IntRef,
    private val minimum: Int,
    private val changeListener: (Int, TextView) -> Unit,
    private val textView: TextView,
) : TimerCounter.CountListener {
    override fun count(time: Int) {
        val next = counter.element - 1
        counter.element = next
        // Below the floor the value is pulled back and no update is posted. For example, with
        // counter 0 and minimum 0, next is -1 and the counter silently resets to 0.
        if (next < minimum) {
            counter.element = minimum
        } else {
            ThreadUtils.runOnUiThread(EvUpdateRunnable(changeListener, counter, textView, 1))
        }
    }

    override fun finish() = Unit
}
