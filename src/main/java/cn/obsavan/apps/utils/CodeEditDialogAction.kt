/*
 * Wires up a code-editing dialog whose view is already inflated. It sets up the CodeEditor inside
 * that view and attaches handlers to two buttons. btn0 dismisses the dialog and passes the edited
 * text to the callback. btn1 only dismisses the dialog, so the edits are dropped.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import com.tugoubutu.liulanqi.R
import com.github.ahmadaghazadeh.editor.processor.language.CssLanguage
import com.github.ahmadaghazadeh.editor.processor.language.EditorLanguage
import com.github.ahmadaghazadeh.editor.processor.language.HtmlLanguage

/**
 * 代码编辑对话框动作
 *
 * 创建带有代码编辑器的对话框
 */
internal class CodeEditDialogAction(
    private val view: View,
    private val type: String,
    private val value: String,
    private val callback: (String) -> Unit
) : (Dialog, Activity) -> Unit {
    override fun invoke(dialog: Dialog, activity: Activity) {
        val coder = view.findViewById<CodeEditor>(R.id.coder)

        // The type is matched ignoring case: "CSS" gives CssLanguage and "Html" gives
        // HtmlLanguage. Anything else, including an empty type, falls back to plain
        // EditorLanguage.
        coder.setLanguage(when {
            type.equals("css", true) -> CssLanguage()
            type.equals("html", true) -> HtmlLanguage()
            else -> EditorLanguage()
        })
        coder.setShowExtendedKeyboard(true)
        coder.setReadOnly(false)
        coder.setText(value, 0)

        // coder.text is read at click time, so it holds the user's edits, not the initial value.
        view.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()
            callback.invoke(coder.text)
        }

        val btn1 = view.findViewById<View>(R.id.btn1)
        btn1.setOnClickListener {
            dialog.dismiss()
        }
    }
}
