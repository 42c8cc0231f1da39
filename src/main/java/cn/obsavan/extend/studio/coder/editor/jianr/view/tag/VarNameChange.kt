/*
 * Callback that renames the node to the received text; obj must actually be an NVarNode for the
 * cast to succeed.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node


internal class VarNameChange(
        private val obj: Node
) : (String) -> Unit {
    override fun invoke(text: String) {
        (obj as NVarNode).name = text
    }
}
