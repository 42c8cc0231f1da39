/*
 * Runnable that unpacks three untyped arguments according to a mode code and hands the current
 * counter value to a listener.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.TextView
import kotlin.jvm.internal.Ref

class CounterValueTask(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val mode: Int,
) : Runnable {

    // Mode 0 reports the counter value to the listener.
    override fun run() {
        // Any mode other than 0 matches no branch, so run does nothing.
        when (mode) {
            0 -> {
                // These casts are unchecked, so the arguments must arrive as listener, IntRef and
                // TextView, or run throws ClassCastException.
                val changeListener = first as (Int, TextView) -> Unit
                val counter = second as Ref.IntRef
                val textView = third as TextView
                changeListener(counter.element, textView)
            }
        }
    }
}
