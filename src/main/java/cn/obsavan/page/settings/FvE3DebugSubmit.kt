/*
 * Dialog submit action that passes page.root's current text to FvE3DebugView.runCode.
 */
package cn.obsavan.page.settings

import cn.obsavan.page.ivue.BottomDialogFragment

class FvE3DebugSubmit(
    private val view: FvE3DebugView,
    private val page: DebugEditorPage
) : (BottomDialogFragment) -> Unit {
    override fun invoke(dialog: BottomDialogFragment) {
        var code = page.root.getText().toString()
        view.runCode(code)
    }
}
