/*
 * Adapts a (Node) -> Unit callback so it can be used where a (J2Node) -> Unit is expected.
 */
package cn.obsavan.extend.studio.coder.editor.jianr

import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node

internal class J2NodeCallback(
    private val callback: (Node) -> Unit
): (J2Node) -> Unit {
    override fun invoke(it: J2Node) {
        callback.invoke(it)
    }

}
