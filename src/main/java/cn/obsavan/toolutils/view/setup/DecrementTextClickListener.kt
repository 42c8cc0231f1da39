/*
 * Lowers the shared counter by one per click, clamped at min; nothing here sets textView's text,
 * so changeListener must show the value.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * 短按自减并更新文本（数值下限取决于 min 参数）
 */
class DecrementTextClickListener(
    val counter: Ref.IntRef, val min: Int,
    val changeListener: (Int, TextView) -> Unit,
    val textView: TextView
) : View.OnClickListener {

    override fun onClick(view: View) {
        counter.element--
        if (counter.element < min) counter.element = min
        changeListener(counter.element, textView)
    }
}
