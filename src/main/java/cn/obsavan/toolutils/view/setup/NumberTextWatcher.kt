/*
 * Keeps the shared counter in step with typed text. After each edit the content is parsed and
 * stored in the same counter the timer callbacks change, then reported to the listener along with
 * the field.
 */
package cn.obsavan.toolutils.view.setup

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.toInt
import kotlin.jvm.internal.Ref

class NumberTextWatcher(
    private val counter: Ref.IntRef,
    private val changeListener: (Int, TextView) -> Unit,
    private val editText: EditText,
) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun afterTextChanged(
        editable: Editable?,
    ) {
        // If this watcher sits on the field that EditTextUpdateTask writes, that setText also
        // lands here, so the listener fires twice for one tick.
        val value = editable.toString().toInt()
        counter.element = value
        changeListener(value, editText)
    }
}
