/*
 * Puts the list of nodes returned for one JRNodeLine back into its JianERView. An empty list
 * deletes the line. A single node is only opened, and only when it is an InNode. A longer list
 * inserts every node after the first below the line.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view

import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JRNodeLine
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.Node

private class AddResultCallback internal constructor(
    private val owner : JianERView,
    var line : JRNodeLine)
    : (List<Node>) -> Unit {

    override fun invoke(newdatas: List<Node>) {
        when (newdatas.size) {
            0 -> {
                val i = owner.indexOfChild(line)
                if (i >= 0) owner.removeViewAt(i)
                owner.notifyParentChanged()
            }
            1 -> {
                val n = newdatas[0]
                if (n is InNode) {
                    owner.openInNode(n)
                } else {
                    owner.scheduleUpdate()
                }
            }
            else -> {
                val f = newdatas[0]
                if (f is InNode) {
                    owner.openInNode(f)
                }
                // For a line at index 3 and three nodes, nodes 1 and 2 are queued at positions 4
                // and 5, and the first node is not inserted here.
                val c = owner.indexOfLine(line)
                for (i in 1 until newdatas.size){
                    val n = newdatas[i]
                    owner.addNodeAsync(n, c + i)
                    if (n is InNode){
                        owner.openInNode(n)
                    }
                }

                owner.scheduleUpdate()
            }
        }
    }
}
