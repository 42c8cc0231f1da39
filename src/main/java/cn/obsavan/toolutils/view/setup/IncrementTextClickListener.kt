/*
 * Raises the shared counter by one per click, capped at max; textView is only handed to
 * changeListener, which must display the value itself.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * 短按自增并更新文本（数值上限取决于 max 参数）
 */
class IncrementTextClickListener(
    val counter: Ref.IntRef, val max: Int,
    val changeListener: (Int, TextView) -> Unit,
    val textView: TextView
) : View.OnClickListener {

    override fun onClick(view: View) {
        counter.element++
        if (counter.element > max) counter.element = max
        changeListener(counter.element, textView)
    }
}
