/*
 * Raises the shared counter by one per click, capped at max, writes the value into editText, and
 * passes it with editText to changeListener.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * 短按自增并更新编辑框（数值上限取决于 max 参数）
 */
class IncrementEditClickListener(
    val counter: Ref.IntRef, val max: Int,
    val editText: EditText, val changeListener: (Int, TextView) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        counter.element++
        if (counter.element > max) counter.element = max
        editText.setText(counter.element.toString())
        changeListener(counter.element, editText)
    }
}
