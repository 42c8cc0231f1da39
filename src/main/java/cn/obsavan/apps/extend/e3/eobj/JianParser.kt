/*
 * Turns Jian source into editor objects. Parser.parse builds the node tree, and toObj maps each
 * top-level node to one row of a JianTagData, recursing for call arguments, member paths and
 * return values. Private helpers build parameters as JianTagArg and types as JianTagType. A node
 * with no matching object becomes a BlankItem holding its text.
 */
package cn.obsavan.apps.extend.e3.eobj

import cn.nr19.jian.parser.Parser
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.BreakNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.ReturnNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.VarNode

/**
 * Reads Jian source into the editor's objects, one per row. It parses with cn.nr19.jian's Parser
 * and turns each node into its JianObj2; a node the editor has no object for stays a code row
 * (BlankItem) holding its source.
 */
class JianParser {

    /** The rows of [code]; throws the parser's TokenException on a syntax error */
    fun parse(code: String): JianTagData? {
        // A syntax error propagates out of parse uncaught, so this method always returns a
        // non-null block when it returns.
        val root = Parser.parse(code, false)
        val data = JianTagData()
        for (node in root.nodes) data.items.add(toObj(node))
        return data
    }

    fun toObj(node: Node): JianObj2 {
        return when (node) {
            is NFunNode -> EnFun().also {
                it.name = node.name
                node.pars.forEach { p -> it.pars.add(toArg(p)) }
                node.type?.let { t -> it.returnType = toType(t) }
                // The function body is kept as source text, and is empty when the node has none.
                it.content = node.j2?.toString() ?: ""
            }
            is NVarNode -> EnVar().also {
                it.name = node.name
                node.type?.let { t -> it.type = toType(t) }
            }
            is NEventNode -> EnEvent().also {
                it.name = node.name
                node.pars.forEach { p -> it.pars.add(toArg(p)) }
            }
            is GFunNode -> EgFun().also {
                it.name = node.name
                node.type?.let { t -> it.returnType = toType(t) }
                // Call arguments go through toObj, so each one may be a value or a nested call.
                node.pars.forEach { p -> it.args.add(toObj(p)) }
            }
            is VarNode -> EgVar().also {
                it.name = node.name
                node.type?.let { t -> it.type = toType(t) }
            }
            is Obj2Node -> JianListObj().also {
                // Both sides are flattened, so a.b.c gives one list of three steps rather than
                // nested lists.
                addSteps(it, node.left)
                addSteps(it, node.right)
            }
            is StrNode -> TextObj().also { it.text = node.value }
            is NumNode -> NumberObj().also { it.value = node.value.toString() }
            is BooleanNode -> LogicObj(node.toString())
            is E3Node -> BlankItem("'", node.value)
            is JsNode -> BlankItem("js", node.value)
            is E2Node -> BlankItem("e2", node.value)
            is BreakNode -> BlankItem("跳出循环")
            is ReturnNode -> ReturnObj().also { r -> node.node?.let { r.value = toObj(it) } }
            else -> BlankItem("", node.toString())
        }
    }

    /**
     * For example, a left side a.b (a JianListObj with two steps) and a right side c give the
     * steps a, b and c.
     */
    private fun addSteps(list: JianListObj, node: Node) {
        val obj = toObj(node)
        if (obj is JianListObj) list.objs.addAll(obj.objs) else list.objs.add(obj)
    }

    private fun toArg(p: ParNode): JianTagArg {
        // A parameter with no declared type gets 通用, which JianTagArg.toCode leaves out; no
        // default value is read.
        return JianTagArg(p.name, p.type?.let { toType(it) } ?: JianTagType("通用"), null)
    }

    private fun toType(t: ParTypeNode): JianTagType {
        val type = JianTagType(t.name)
        // Generic arguments are kept as plain names one level deep, so 列表<文本> becomes 列表 with one
        // generic, 文本.
        t.fans.forEach { type.generics.add(JianTagType(it)) }
        return type
    }
}
