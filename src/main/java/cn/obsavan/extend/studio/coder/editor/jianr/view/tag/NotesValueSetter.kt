/*
 * String callback that stores the text on the wrapped node; the node must be a NotesNode or the
 * cast throws.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NotesNode

class NotesValueSetter(
    private val obj: Node,
): (String) -> Unit {
    override fun invoke(it: String) {
        (obj as NotesNode).setValue(it)
    }
}
