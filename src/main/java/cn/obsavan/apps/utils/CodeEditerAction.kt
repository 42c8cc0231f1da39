/*
 * Invoked with the shown TouchDismissDialog, it makes the root view's back button dismiss that
 * dialog and then pass the editor's current text to the callback.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.apps.extend.ev.codeer.CodeEditor
import cn.obsavan.utils.UDialog
import com.tugoubutu.liulanqi.R

/**
 * 代码编辑器动作
 *
 * 处理代码编辑器的交互
 */
internal class CodeEditerAction(
    private val root: View,
    private val callback: (String) -> Unit,
    private val code: CodeEditor
) : (UDialog.TouchDismissDialog) -> Unit {
    override fun invoke(dl: UDialog.TouchDismissDialog) {
        root.findViewById<View>(R.id.btnBack).setOnClickListener {
            dl.dismiss()
            callback.invoke(code.text)
        }
    }
}
