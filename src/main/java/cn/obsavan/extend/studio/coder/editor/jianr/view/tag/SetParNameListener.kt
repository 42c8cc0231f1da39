/*
 * String callback that renames the wrapped node; it must be a ParNode for the cast to succeed.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode

class SetParNameListener(
    private val obj: Node,
): (String) -> Unit {
    override fun invoke(p1: String) {
        (obj as ParNode).setName(p1)
    }
}
