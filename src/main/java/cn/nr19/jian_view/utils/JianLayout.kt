package cn.nr19.jian_view.utils

import android.content.Context
import cn.nr19.jian.Jian
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.parser.Parser
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NULL
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.VarNode
import cn.nr19.jian_view.JianView

/**
 * Builds views from layout code, the form the layout editor writes: one view a line, a ">" per
 * nesting level, then the type name and its attributes as calls, e.g.
 * ```
 * 线性面板.高度(-1).宽度(-1)
 * >文本框.标识("标题").文本("无")
 * ```
 */
object JianLayout {

    /** The root view (first line), or null for empty code. */
    @JvmStatic
    @Throws(ParserException::class)
    fun parse(context: Context, code: String, lei: JianLeiApi): JianView? {
        var root: JianView? = null
        // views[i] is the latest view at nesting level i
        val views = ArrayList<JianView>()
        for (line in code.lines()) {
            val text = line.trimStart()
            if (text.isBlank()) continue
            val level = text.takeWhile { it == '>' }.length
            val node = Parser.parse(text.substring(level), false).nodes.singleOrNull()
                ?: throw ParserException("布局行无效 $line", 0)
            val calls = ArrayList<GFunNode>()
            var n: Node = node
            while (n is Obj2Node) {
                (n.right as? GFunNode)?.let { calls.add(0, it) }
                n = n.left
            }
            val type = (n as? VarNode)?.name ?: throw ParserException("布局行无效 $line", n.position)
            val view = JianViewUtils.createView(context, type) ?: throw ParserException("未知视图 $type", n.position)
            for (c in calls) {
                val args = c.pars.map { if (it is J2Node) it else Jian.execute(it, lei) ?: NULL() }
                if (args.size == 1) view.ev.set(c.name, args[0])
                view.pFun(lei, c.name, args)
            }
            if (level == 0 || root == null) {
                if (root != null) throw ParserException("布局只能有一个根视图 $line", n.position)
                root = view
            } else {
                val parent = views.getOrNull(level - 1) ?: throw ParserException("布局层级无效 $line", n.position)
                parent.添加视图(view)
            }
            while (views.size > level) views.removeAt(views.size - 1)
            views.add(view)
        }
        root?.刷新视图(true)
        return root
    }
}
