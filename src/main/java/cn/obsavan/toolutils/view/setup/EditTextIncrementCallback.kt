/*
 * Each tick raises the shared counter by one and caps it at the maximum. Only in-range values post
 * an EditTextUpdateTask to the UI thread.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.TimerCounter
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref

class EditTextIncrementCallback(
    private val counter: Ref.IntRef,
    private val maximum: Int,
    private val editText: EditText,
    private val changeListener: (Int, TextView) -> Unit,
) : TimerCounter.CountListener {
    override fun count(time: Int) {
        val next = counter.element + 1
        counter.element = next
        // For example, with maximum 10 and counter 10, next is 11, which is reset to 10 with no
        // post.
        if (next > maximum) counter.element = maximum else ThreadUtils.runOnUiThread(EditTextUpdateTask(editText, counter, changeListener))
    }

    override fun finish() = Unit
}
