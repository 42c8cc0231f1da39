/*
 * Handles a two-item menu for a JRIfxView: item 0 moves to the next mode, item 1 passes the view
 * to its delete listener.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.Node

/**
 * 切换模式
 * @param view 所属视图
 * @param mode 当前模式
 * @param ifx 条件节点
 */
private class IfModeClick(private val view: JRIfxView,private val mode:Int,private val ifx:Node?):  (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                // MODE_IF0 becomes MODE_IF1; any other mode, not only MODE_WHEN0, becomes
                // MODE_WHEN1.
                val newMode = if (mode == ExIf.MODE_IF0) ExIf.MODE_IF1 else ExIf.MODE_WHEN1
                view.switchMode(ifx ?: ENodes(),newMode)
            }
            1 -> view.delItemClickListener.invoke(view)
        }
    }
}
