package cn.obsavan.apps.extend.kr.editor.jian

import app.script.ast.EditableNode
import app.script.ast.ScriptNode
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.App

/**
 * Host callbacks used by the Jian code editor.
 */
interface JianEditViewContext {

    /** Opens the editor for [data]; only [EditableNode]s are handled by default. */
    fun editNode(
        x: Float,
        y: Float,
        superData: ClassAttr,
        data: ScriptNode,
        callback: (ScriptNode) -> Unit
    ) {
        // Data that is not an EditableNode is ignored, and the callback is never called.
        App.runWithContext {
            if (data is EditableNode) {
                editObj(x, y, superData, data) { callback(it) }
            }
        }
    }

    /**
     * The default only shows a message and never calls the callback, so hosts must override it for
     * editing to work.
     */
    fun editObj(
        x: Float,
        y: Float,
        superData: ClassAttr,
        obj: EditableNode,
        callback: (EditableNode) -> Unit
    ) {
        App.echo("删了什么鬼东西了bbb")
    }

    fun getSuperData(): ClassAttr

    fun getScript(): String

    // ── Dialog helpers ──────────────────────────────────────────────

    /** Show a text-input dialog. */
    fun showInputDialog(
        x: Float,
        y: Float,
        text: String,
        multiLine: Boolean,
        onResult: (String) -> Unit
    )

    /**
     * The result comes back through the callback and is not returned.
     */
    fun evaluate(script: String, callback: (String) -> Unit)
}
