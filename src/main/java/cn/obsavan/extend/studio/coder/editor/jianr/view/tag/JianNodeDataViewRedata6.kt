/*
 * Callback that stores the received text at slot index of an ExJ2Par node's vars; if obj is not an
 * ExJ2Par, the cast throws.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par
import cn.nr19.jian.token.Node

import kotlin.jvm.internal.Lambda

internal class JianNodeDataViewRedata6(
    private val obj: Node,
    private val index: Int
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(text: String) {
        (obj as ExJ2Par).vars[index] = text
    }
}
