/*
 * Name-change callback that writes the new text into the function node and then schedules an
 * update on the owner.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.nr19.jian.token.NFunNode

internal class FunNameChange(
    private val obj: NFunNode,
    private val owner: JianNodeDataView
) : (String) -> Unit {
    override fun invoke(it: String) {
        obj.name = it
        owner.scheduleUpdate()
    }
}
