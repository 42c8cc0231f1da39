/*
 * On a view click, advances the JRIfxView from its given mode to the matching next mode.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.Node

private class IfModeViewClick(private val view: JRIfxView, private val mode:Int, private val ifx:Node?): (View) -> Unit {
    override fun invoke(it: View) {
        val newMode = if (mode == ExIf.MODE_IF0) ExIf.MODE_IF1 else ExIf.MODE_WHEN1
        // A null ifx is replaced by an empty ENodes.
        view.switchMode(ifx ?: ENodes(),newMode)
    }
}
