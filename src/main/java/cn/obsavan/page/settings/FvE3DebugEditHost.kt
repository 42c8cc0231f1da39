/*
 * Adapts DebugEditorPage to MKEditHost so editor components can ask it for text input, editors and
 * an edit context. The edit context forwards evaluate, input and data requests back into this
 * host's own methods. There is no card host or result holder here. Free-text input opens an
 * FvE3Help bottom sheet, while point and positioned text input only echo a message. Choice, editor
 * and select-dialog requests use the MKEditHost defaults.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog
import cn.obsavan.apps.extend.mk.MKEditHost
import cn.obsavan.apps.utils.Widget
import com.tugoubutu.liulanqi.R

class FvE3DebugEditHost(private val page: DebugEditorPage) : MKEditHost {
    // As MkListener's context, routed to this host; with no card host the script name is empty.
    override fun getEditContext(): JianEditViewContext = object : JianEditViewContext {
        // The script is wrapped as CodeEditResult(0, script) and opened with no ClassAttr, and the
        // caller receives only the edited code string.
        override fun evaluate(script: String, callback: (String) -> Unit) = showEditor(CodeEditResult(0, script), null) { callback(it.code) }
        override fun getScript(): String = getCardHost()?.title ?: ""
        override fun showInputDialog(x: Float, y: Float, text: String, multiLine: Boolean, onResult: (String) -> Unit) = showTextInputAt(x, y, text, onResult)
        // getResultHolder returns null in this class, so this is always a fresh, empty ClassAttr.
        override fun getSuperData(): ClassAttr = getResultHolder() ?: ClassAttr()
    }

    override fun getCardHost(): TabPage? = null

    override fun getResultHolder(): ClassAttr? = null

    /**
     * x, y and def are not used: the sheet always opens at the bottom with no preset text.
     */
    override fun showTextInput(x: Float, y: Float, def: String, callback: (String) -> Unit) {
        App.runOnActivity {
            val ctx = page.context
            val view = FvE3Help(ctx)
            Widget.showBottomDialog(view, false, -1, -1){ d ->
                val name = App.getString2(R.string.功能)
                // The listener is set before refresh so a result can't arrive unhandled; a null
                // result only closes the sheet.
                view.codeListener = {
                    d.dismiss()
                    it?.let(callback)
                }
                view.setName(name)
                view.btnMore.setImageResource(R.mipmap.x)
                view.refresh()
            }
        }
    }

    override fun showPointInput(
        x: Float,
        y: Float,
        callback: (String) -> Unit
    ) {
       // The callback is not invoked here.
       App.echo("无")
    }

    /**
     * These overrides only call super, so behaviour is the interface default.
     */
    override fun showChoice(x: Float, y: Float, callback: (String) -> Unit) {
        super.showChoice(x, y, callback)
    }

    override fun showEditor(
        result: CodeEditResult,
        attr: ClassAttr?,
        callback: (CodeEditResult) -> Unit
    ) {
        super.showEditor(result, attr, callback)
    }

    override fun showEditorFor(
        code: String,
        attr: ClassAttr?,
        callback: (CodeEditResult) -> Unit
    ) {
        super.showEditorFor(code, attr, callback)
    }

    override fun showTextInputAt(
        x: Float,
        y: Float,
        text: String,
        callback: (String) -> Unit
    ) {
        App.echo("无")
    }

    override fun createSelectDialog(): JianObjectSelectDialog {
        return super.createSelectDialog()
    }
}
