/*
 * Opens a JianObjSelectView in a popup near a screen point so the user can pick a node, and passes
 * each choice to callback. show() first adjusts the y position. It then sets a listener that
 * forwards selections and closes the popup on complete(), loads the choices from cData and mode,
 * and opens the view on the current node. Function and variable names that start with "." are
 * parsed rather than shown directly.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import cn.obsavan.apps.utils.Widget
import android.content.Context
import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.VarNode

class JianObjectSelectDialog(
    val context: Context,
    val type: Int,
    val listListener: JianContext
) {

    fun show(
        x: Float,
        y: Float,
        node: Node?,
        cData: LeiNode,
        mode: Int,
        callback: (Node, Node?) -> Unit
    ) {
        // Shift the popup upward when it is not near the top edge
        val y1 = when {
            // Points within 60dp of the top keep their y. Lower points move up by 50dp, so they
            // stay more than 10dp from the top.
            y > DimenUtils.dp2px(60) -> {
                y - DimenUtils.dp2px(50)
            }
            else -> y
        }

        JianObjSelectView(context).apply {

            Widget.showUDialog(
                this,
                x,
                y1,
                Widget.resolveSize(type, -7),
                -2
            ) {

                // The listener captures the popup handle it, so complete() closes this dialog and
                // then clears the listener.
                listener = object : JianObjSelectListener {
                    override val listListener: JianContext
                        get() = this@JianObjectSelectDialog.listListener

                    override fun onSelected(par: Node, node: Node?) {
                        callback.invoke(par, node)
                    }

                    override fun complete() {
                        it.dismiss()
                        listener = null
                    }

                }

                // Loads the data first, because the branches below open the view on a node.
                loadData(cData, mode)

                // Dotted names are tested before the general GFunNode and VarNode cases. A null
                // node only shows the loaded data.
                when {
                    node is GFunNode && node.name.startsWith(".") -> {
                        parseAndShow(node.name)
                    }
                    node is GFunNode -> showNode(node)
                    node is VarNode && node.name.startsWith(".") -> {
                        parseAndShow(node.name)
                    }
                    node is VarNode -> showNode(node)
                    node != null -> showNode(node)
                }
            }
        }


    }

}
