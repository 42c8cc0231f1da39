/*
 * Parses the host's file text with Parser.parse and fills host.jianView. Top-level nodes that are
 * neither InNode nor PN are added at index -1. The InNode is held back, then inserted at index 0
 * and opened after the loop. The action is run as a no-argument function.
 */
package cn.obsavan.extend.studio.searchengine

import com.blankj.utilcode.util.i_2
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.PN
import cn.nr19.jian.parser.Parser

class KrJianParseAction(private val host: KrJianHost) : () -> Unit {

    override fun invoke() {
        // 读取文件并添加
        val s = i_2.d(host.fileData.path)!!

        var mainNode: InNode? = null

        try {
            val node = Parser.parse(s,true)
            for (it in node.nodes) {
                if(it is InNode) {
                    // A later InNode replaces an earlier one, so only the last is kept.
                    mainNode = it
                    continue
                }
                if(it !is PN) {
                    host.jianView.addNodeAsync(it, -1)
                }
            }


        }catch (e: TokenException) {
            e.printStackTrace()
            // A TokenException ends the loop: nodes already added stay, the error text goes to
            // parserErrorCallback, and an InNode found before the error is still added below.
            host.parserErrorCallback.invoke(e.toString())
        }

        if(mainNode != null) {
            host.jianView.addNodeAsync(mainNode,0)
            host.jianView.openInNode(mainNode)
        }
    }
}
