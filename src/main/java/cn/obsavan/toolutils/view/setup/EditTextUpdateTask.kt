/*
 * UI-thread task that writes the counter into the EditText and then tells the listener. It reads
 * the shared value when it runs, not when it was posted.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

class EditTextUpdateTask(
    private val editText: EditText,
    private val counter: Ref.IntRef,
    private val changeListener: (Int, TextView) -> Unit,
) : Runnable {

    override fun run() {
        editText.setText(counter.element.toString())
        changeListener(counter.element, editText)
    }
}
