/*
 * Callback that overwrites the last entry of an ExJ2Par node's vars with the received text; if
 * vars is empty, the computed index is -1.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par
import cn.nr19.jian.token.Node

import kotlin.jvm.internal.Lambda

internal class JianNodeDataViewRedata7(
    private val obj: Node
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(text: String) {
        (obj as ExJ2Par).vars[(obj as ExJ2Par).vars.size - 1] = text
    }
}
