/*
 * Lowers the shared counter by one per click without going below 0, writes the value into
 * editText, and reports it with editText to changeListener.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * 短按自减并更新编辑框（下限为 0，min 参数不参与计算）
 */
class DecrementEditClickListener(
    val counter: Ref.IntRef, min: Int,
    val editText: EditText, val changeListener: (Int, TextView) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        counter.element--
        if (counter.element < 0) counter.element = 0
        editText.setText(counter.element.toString())
        changeListener(counter.element, editText)
    }
}
