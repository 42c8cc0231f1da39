/*
 * Turns a selected menu index into an action on a JRIfxView; other indexes do nothing.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.nr19.jian.token.ENodes

private class IfMenuClick(private val view: JRIfxView): (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                // MODE_IF0 gets no node, unlike MODE_IF1 below, which gets an empty ENodes.
                view.switchMode(null, ExIf.MODE_IF0)
            }
            1 -> {
                view.switchMode(ENodes(),ExIf.MODE_IF1)
            }
            2 -> {
                view.delItemClickListener.invoke(view)
            }
        }
    }
}
