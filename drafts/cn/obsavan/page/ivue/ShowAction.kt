package cn.obsavan.page.ivue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText
import com.tugoubutu.liulanqi.R

/**
 * Fills a TextEditDialog: a multi-line edit box (id td) holding v under the title. Mode 0 only
 * shows the text for free copying; any other mode shows the complete button, which hands the
 * edited text to callback and closes the dialog.
 */
internal class ShowAction(
    private val dlg: TextEditDialog,
    private val title: String?,
    private val ctx: Context,
    private val mode: Int,
    private val v: String?,
    private val callback: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val edit = EditText(ctx)
        edit.id = R.id.td
        edit.gravity = Gravity.TOP or Gravity.START
        edit.minLines = 3
        edit.setText(v ?: "")
        dlg.mRoot = edit
        dlg.setContentView(edit)
        dlg.setTitle(title ?: "")
        if (mode != 0) {
            val btn = dlg.rootLayout.findViewById<View>(R.id.btnComplete)
            btn.visibility = View.VISIBLE
            btn.setOnClickListener {
                callback(edit.text.toString())
                dlg.dismiss()
            }
        }
    }
}
