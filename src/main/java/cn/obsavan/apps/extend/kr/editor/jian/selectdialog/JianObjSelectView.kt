package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.script.ast.CallExpr
import app.script.ast.FunctionDef
import app.script.ast.ScriptNode
import app.script.ast.VarDecl
import app.script.ast.VarDecl2
import app.script.ast.VarNode
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.utils.DimenUtils
import cn.wellalix.widget.listview.ListItem
import com.tugoubutu.liulanqi.R

/**
 * The object picker of JianObjectSelectDialog: lists the variables and functions of the class
 * given to setData; a tap hands the picked reference (a VarNode for a variable, a CallExpr for a
 * function) to the listener with the current object, and completes.
 */
class JianObjSelectView(context: Context) : FrameLayout(context) {
    var listener: EditCallback? = null

    private val ttName = TextView(context)
    private val ttNoData = TextView(context)
    private val listView = ListView(context, null)
    private val nodes = ArrayList<ScriptNode>()
    private var current: ScriptNode? = null

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        val pad = DimenUtils.dp2px(10)
        ttName.setPadding(pad, pad, pad, pad)
        ttName.text = context.getString(R.string.选择)
        column.addView(ttName)
        ttNoData.setPadding(pad, pad, pad, pad)
        ttNoData.text = context.getString(R.string.无数据)
        ttNoData.visibility = View.GONE
        column.addView(ttNoData)
        listView.setupAdapter(R.layout.o_tt)
        listView.nAdapter?.setOnItemClickListener(ListAdapter.ItemClickListener { _, _, position ->
            val picked = nodes.getOrNull(position) ?: return@ItemClickListener
            val old = current
            current = picked
            listener?.replaceItem(picked, old)
            listener?.complete()
        })
        column.addView(listView)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Fills the list from data: its variables, then its functions. type is the kind asked for (0 any). */
    fun setData(data: ClassAttr, type: Int) {
        nodes.clear()
        listView.clearItems()
        for (v in data.vars()) {
            val name = nameOf(v)
            if (name.isEmpty()) continue
            nodes.add(VarNode(name))
            listView.list.add(ListItem(name, context.getString(R.string.变量)))
        }
        for (f in data.funs()) {
            val name = nameOf(f)
            if (name.isEmpty()) continue
            nodes.add(CallExpr().also { it.name = name })
            listView.list.add(ListItem(name, context.getString(R.string.功能)))
        }
        ttNoData.visibility = if (nodes.isEmpty()) View.VISIBLE else View.GONE
        listView.re()
    }

    /** Marks the row with this name (a member call such as ".xx" is matched without its dot). */
    fun setCurrentName(name: String) {
        val n = name.removePrefix(".")
        val i = nodes.indexOfFirst { nameOf(it) == n }
        if (i >= 0) {
            current = nodes[i]
            listView.setSelected(i)
        }
    }

    /** Marks the row naming the same object as node; node stays the current object either way. */
    fun setCurrent(node: ScriptNode) {
        current = node
        val i = nodes.indexOfFirst { nameOf(it) == nameOf(node) }
        if (i >= 0) listView.setSelected(i)
    }

    private fun nameOf(node: ScriptNode): String = when (node) {
        is VarNode -> node.name
        is CallExpr -> node.name
        is VarDecl2 -> node.name
        is VarDecl -> node.name
        is FunctionDef -> node.name
        else -> ""
    }
}
