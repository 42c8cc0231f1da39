/*
 * Mirrors IfMenuClick for when-blocks, mapping menu indexes 0 to 2 onto a JRIfxView; other indexes
 * do nothing.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.nr19.jian.token.ENodes

private class WhenMenuClick(private val view: JRIfxView): (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                // MODE_WHEN0 gets no node, while MODE_WHEN1 starts from an empty ENodes.
                view.switchMode(null, ExIf.MODE_WHEN0)
            }
            1 -> {
                view.switchMode(ENodes(),ExIf.MODE_WHEN1)
            }
            2 -> {
                view.delItemClickListener.invoke(view)
            }
        }
    }
}
