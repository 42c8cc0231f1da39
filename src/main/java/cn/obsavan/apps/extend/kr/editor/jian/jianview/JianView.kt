package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.script.ast.BlockNode
import app.script.ast.EventNode
import app.script.ast.ExtendsNode
import app.script.ast.FunctionDef
import app.script.ast.ImportNode
import app.script.ast.ScriptNode
import app.script.ast.VarDecl2
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R
import script.ast.AstBuilder

/**
 * The Jian block editor on app.script.ast nodes: one row (kr_jian_tag_item) per top-level node of
 * the script, showing the node's HTML form and its error tip, and a "+" button after the rows.
 * A tap on a row opens the node's code in the host's editor (JianEditViewContext.evaluate) and the
 * parsed lines take its place; a long press offers insert, move up/down and delete; "+" appends
 * the code entered the same way. buildBlock gives the rows back as one BlockNode.
 */
class JianView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Entry class of an extension: the script of a KrJian file. */
    var mainClass = false

    var listener: JianEditViewContext? = null

    /** The class the script runs in; createAttr builds the script's own class info on it. */
    var classAttr: ClassAttr? = null

    /** The script's ExtendsNode row: it keeps its place and can't be deleted. */
    @set:JvmName("classNodeSet")
    var classNode: ExtendsNode? = null

    private val nodes = ArrayList<ScriptNode>()
    private val btnAdd = TextView(context)

    init {
        orientation = VERTICAL
        setBackgroundResource(R.color.back)
        btnAdd.text = "+"
        btnAdd.gravity = Gravity.CENTER
        btnAdd.setTextColor(App.getColor(R.color.text))
        btnAdd.setBackgroundResource(R.drawable.btn_kr_jian_r2)
        btnAdd.layoutParams = MarginLayoutParams(DimenUtils.dp2px(60), DimenUtils.dp2px(25)).apply {
            topMargin = DimenUtils.dp2px(10)
            bottomMargin = DimenUtils.dp2px(10)
        }
        btnAdd.setOnClickListener { editCode("") { insertNodes(nodes.size, it) } }
        addView(btnAdd)
    }

    /** Shows data's lines (when given) for the host context; attr is the class the script runs in. */
    fun setup(data: BlockNode?, context: JianEditViewContext, attr: ClassAttr?) {
        listener = context
        classAttr = attr
        clear()
        data?.lines?.forEach { addNode(it) }
    }

    /** Removes every row; the "+" button stays. */
    fun clear() {
        nodes.clear()
        classNode = null
        removeViews(0, childCount - 1)
    }

    fun addNode(node: ScriptNode) {
        insertNode(nodes.size, node)
    }

    fun insertNode(index: Int, node: ScriptNode) {
        nodes.add(index, node)
        addView(createRow(node), index)
    }

    fun setClassNode(node: ExtendsNode) {
        classNode = node
    }

    /** The rows as one block, in their order. */
    fun buildBlock(): BlockNode {
        val block = BlockNode()
        block.lines.addAll(nodes)
        return block
    }

    /** A fresh class info of the script: its imports, variables, functions and events, on classAttr. */
    fun createAttr(): ClassAttr {
        val attr = ClassAttr()
        attr.parent = classAttr
        for (node in nodes) {
            when (node) {
                is ImportNode -> attr.imports.add(node)
                is VarDecl2 -> attr.vars.add(node)
                is FunctionDef -> attr.functions.add(node)
                is EventNode -> attr.events.add(node)
            }
        }
        return attr
    }

    private fun createRow(node: ScriptNode): View {
        val row = View.inflate(context, R.layout.kr_jian_tag_item, null)
        row.layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            val m = DimenUtils.dp2px(3)
            setMargins(m, m, m, m)
        }
        row.findViewById<TextView>(R.id.name).text = Html.fromHtml(node.toHtmlStr())
        val msg = row.findViewById<TextView>(R.id.msg)
        val tips = node.gErrotTips()
        msg.text = tips ?: ""
        msg.visibility = if (tips == null) View.GONE else View.VISIBLE
        row.setOnClickListener { editCode(node.toStr(0)) { replaceNode(indexOfChild(row), it) } }
        row.setOnLongClickListener {
            showRowMenu(row)
            true
        }
        return row
    }

    private fun showRowMenu(row: View) {
        val index = indexOfChild(row)
        if (index < 0 || index >= nodes.size) return
        val node = nodes[index]
        if (node === classNode) return
        DiaUtils.showChoiceStrings(ViewUtils.getX(row), ViewUtils.getY(row), { which ->
            when (which) {
                0 -> editCode("") { insertNodes(index, it) }
                1 -> if (index > 0 && nodes[index - 1] !== classNode) moveNode(index, index - 1)
                2 -> if (index < nodes.size - 1) moveNode(index, index + 1)
                3 -> DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)) {
                    if (it == 0) removeNode(index)
                }
            }
        }, App.getString2(R.string.插入), App.getString2(R.string.上移), App.getString2(R.string.下移), App.getString2(R.string.删除))
    }

    /** Opens code in the host's editor; the entered text is parsed and its lines go to callback. */
    private fun editCode(code: String, callback: (List<ScriptNode>) -> Unit) {
        val l = listener ?: return
        l.evaluate(code) { text ->
            try {
                val block = AstBuilder().parseScript(text)
                if (block != null) callback(block.lines)
            } catch (e: Exception) {
                DiaUtils.showMessage(e.toString())
            }
        }
    }

    private fun insertNodes(index: Int, list: List<ScriptNode>) {
        var i = index
        for (node in list) insertNode(i++, node)
    }

    private fun replaceNode(index: Int, list: List<ScriptNode>) {
        if (index < 0 || index >= nodes.size) return
        val old = removeNode(index)
        // The class row stays the class row when its code still names a parent class.
        if (old === classNode) classNode = list.firstOrNull { it is ExtendsNode } as ExtendsNode?
        insertNodes(index, list)
    }

    private fun moveNode(from: Int, to: Int) {
        insertNode(to, removeNode(from))
    }

    private fun removeNode(index: Int): ScriptNode {
        removeViewAt(index)
        return nodes.removeAt(index)
    }
}
