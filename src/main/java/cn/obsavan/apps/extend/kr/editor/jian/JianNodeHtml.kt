/*
 * Converts between editor labels, EON text and script nodes, and renders nodes for display.
 * parseNode reads the 类型 field of an EON object, and createNode turns that label into an empty
 * node of the matching class. The node's pEx then fills it from the same object. typeLabel goes
 * the other way, giving a node's label from string resources. describeHtml and joinHtml render
 * single nodes and lists as HTML, and describeText and joinText are their plain-text twins.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import app.eex.value.BooleanValue
import app.eex.value.StringValue
import app.script.ast.CallExpr
import app.script.ast.EventNode
import app.script.ast.ExprNode
import app.script.ast.ExtendsNode
import app.script.ast.FunctionDef
import app.script.ast.IfNode
import app.script.ast.ImportNode
import app.script.ast.LayoutNode
import app.script.ast.LiteralNode
import app.script.ast.LoopNode
import app.script.ast.Param
import app.script.ast.QualifiedName
import app.script.ast.RawTextNode
import app.script.ast.ScriptNode
import app.script.ast.SwitchNode
import app.script.ast.VarDecl
import app.script.ast.VarDecl2
import app.script.ast.VarNode
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import com.tugoubutu.liulanqi.R

object JianNodeHtml {

    /**
     * Null input and an ExprNode with no items both give an empty string. An ExprNode with several
     * items is put in parentheses only when wrapIfMulti is set. One item, or any other node type,
     * is rendered by toHtmlStr unchanged.
     */
    fun describeHtml(node: ScriptNode?, wrapIfMulti: Boolean): String {
        if (node == null) return ""
        val items = (node as? ExprNode)?.items
        if (items != null) {
            return when {
                items.size == 1 -> node.toHtmlStr()
                items.size > 1 -> if (wrapIfMulti) "(${node.toHtmlStr()})" else node.toHtmlStr()
                else -> ""
            }
        }
        return node.toHtmlStr()
    }

    @Suppress("unused")
    fun describeText(node: ScriptNode?, wrapIfMulti: Boolean): String {
        if (node == null) return ""
        val items = (node as? ExprNode)?.items
        if (items != null) {
            return when {
                items.size == 1 -> node.toStr(0)
                items.size > 1 -> if (wrapIfMulti) "(${node.toStr(0)})" else node.toStr(0)
                else -> ""
            }
        }
        return node.toStr(0)
    }

    /**
     * The two literal labels are checked before any resource lookup, so they map to VarDecl in
     * every locale. The other branches compare against resource strings in order, and the first
     * match wins. An empty or unknown label, such as the one parseNode passes when 类型 is missing,
     * gives a RawTextNode.
     */
    fun createNode(type: String): ScriptNode {
        if (type == "赋值" || type == "变量赋值") return VarDecl()
        return when {
            type == App.getString(R.string.创建变量) -> VarDecl2()
            type == App.getString(R.string.创建功能) -> FunctionDef()
            type == App.getString(R.string.执行功能) -> CallExpr()
            type == App.getString(R.string.引用变量) -> VarNode()
            type == App.getString(R.string.运算) || type == App.getString(R.string.自由组合) -> ExprNode()
            type == App.getString(R.string.循环) -> LoopNode()
            type == App.getString(R.string.如果真) -> IfNode()
            type == App.getString(R.string.判断) -> SwitchNode()
            type == App.getString(R.string.参数) -> Param()
            type == App.getString(R.string.文本) -> StringValue()
            type == App.getString(R.string.布局) -> LayoutNode()
            type == App.getString(R.string.继承) -> ExtendsNode("")
            type == "逻辑" || type == App.getString(R.string.逻辑) -> BooleanValue()
            type == "引用" || type == App.getString(R.string.引用类) -> ImportNode("")
            type == App.getString(R.string.执行事件) || type == App.getString(R.string.事件) -> EventNode()
            // Symbol nodes start with "+" as their literal.
            type == "符号" || type == App.getString(R.string.符号) -> LiteralNode("+")
            else -> RawTextNode()
        }
    }

    /**
     * Null input yields null. Any exception from parsing the EON text or from pEx is printed and
     * swallowed, so callers get null rather than a partly filled node.
     */
    fun parseNode(eon: String?): ScriptNode? {
        if (eon == null) return null
        return try {
            val obj = EONObject(eon)
            val type = obj.getStr("类型") ?: ""
            val node = createNode(type)
            node.pEx(obj)
            node
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Wrapping is decided by the list size, not by the node: with two or more nodes, each
     * multi-item ExprNode gets parentheses. Empty renders are skipped, so separators never double.
     * Example: A and B with ", " build "A, B, ", and the trailing ", " is cut to give "A, B".
     */
    fun joinHtml(nodes: List<ScriptNode>, sep: String): String {
        val sb = StringBuilder()
        for (item in nodes) {
            val s = describeHtml(item, nodes.size > 1)
            if (s.isNotEmpty()) {
                sb.append(s).append(sep)
            }
        }
        if (sep.isNotEmpty() && sb.endsWith(sep)) {
            sb.delete(sb.length - sep.length, sb.length)
        }
        return sb.toString()
    }

    @Suppress("unused")
    fun joinText(nodes: List<ScriptNode>, sep: String): String {
        val sb = StringBuilder()
        for (item in nodes) {
            val s = describeText(item, nodes.size > 1)
            if (s.isNotEmpty()) {
                sb.append(s).append(sep)
            }
        }
        if (sep.isNotEmpty() && sb.endsWith(sep)) {
            sb.delete(sb.length - sep.length, sb.length)
        }
        return sb.toString()
    }

    /**
     * Branches are tested in order, so a node that is an instance of several listed classes gets
     * the first label. A QualifiedName takes the label of its last part, or "e3" when it has none.
     * A RawTextNode is labelled by its tag, and any other class returns an empty string.
     */
    fun typeLabel(node: ScriptNode): String {
        val res = when (node) {
            is FunctionDef -> App.getString(R.string.创建功能)
            is VarDecl2 -> App.getString(R.string.创建变量)
            is VarDecl -> App.getString(R.string.赋值)
            is CallExpr -> App.getString(R.string.执行功能)
            is EventNode -> App.getString(R.string.执行事件)
            is VarNode -> App.getString(R.string.引用变量)
            is IfNode -> App.getString(R.string.如果真)
            is LoopNode -> App.getString(R.string.循环)
            is SwitchNode -> App.getString(R.string.判断)
            is StringValue -> App.getString(R.string.文本)
            is BooleanValue -> App.getString(R.string.逻辑)
            is ExprNode -> App.getString(R.string.自由组合)
            is Param -> App.getString(R.string.参数)
            is ExtendsNode -> App.getString(R.string.继承)
            is ImportNode -> App.getString(R.string.引用)
            is LayoutNode -> App.getString(R.string.布局)
            is QualifiedName -> if (node.parts.isNotEmpty()) typeLabel(node.parts.last()) else "e3"
            is LiteralNode -> App.getString(R.string.符号)
            is RawTextNode -> when (node.tag) {
                "JS", "js" -> "js"
                "E2", "e2" -> "e2"
                else -> "e3"
            }
            else -> return ""
        }
        return res
    }
}
