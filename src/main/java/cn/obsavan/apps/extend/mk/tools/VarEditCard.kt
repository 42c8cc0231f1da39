/*
 * Shows a layout's rules as a list of rows and turns them into variable declarations. showLayout
 * wraps the layout text in a script statement and runs it through VarListParser, whose visitLayout
 * refills the list that the adapter displays. varNames then reads that same list, so it only
 * reflects the last layout passed to showLayout.
 */
package cn.obsavan.apps.extend.mk.tools

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.script.ast.TypeNode
import app.script.ast.VarDecl2
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.kr.editor.EditorMenuClick
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.ViewUtils
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.obsavan.toolutils.listview.ListViewHolder
import com.tugoubutu.liulanqi.R
import app.parse.E3Parser

class VarEditCard(context: Context) : LinearLayout(context) {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    val listView: ListView
    val code
        get() = ""
    var CODE = ""

    init {
        View.inflate(context, R.layout.qr_ev_card_layout, this)
        listView = findViewById(R.id.listView)
        // The adapter is given listView.list itself, so the parser's later changes to that list
        // appear once listView.re() is called.
        listView.setupLayout(VarItemAdapter(R.layout.qr_ev_card_layout_item, listView.list))

        // 关闭
        findViewById<View>(R.id.btnHide)
            .setOnClickListener(EditorMenuClick(this, 5))
    }

    fun showLayout(layout: String) {
        CODE = layout
        val scope = LocalScope(0F, 0F, ParseErrorHandler())
        // Putting the text inside <布局>…</布局> in a variable statement makes the interpreter reach
        // visitLayout; parse errors go to ParseErrorHandler as a dialog.
        VarListParser(scope).evalScript("变量 界面=<布局>$layout</布局>")

        listView.re()

        // The list starts hidden after each call, and ViewUtils.bindToggle links its visibility to
        // btnHide.
        listView.visibility = View.GONE
        ViewUtils.bindToggle(findViewById<View>(R.id.btnHide), listView)
    }

    class ParseErrorHandler : EvalVisitor.ErrorHandler() {
        override fun onError(e: E3Exception) {
            DiaUtils.showMessage("解析视图失败 $e")
        }
    }

    class VarItemAdapter(layoutResId: Int, data: MutableList<ListItem>) :
        ListItemAdapter(layoutResId, data) {
        /**
         * Rows that are not a MyItemBaseViewHolder with a ListItem are skipped. The value shows t,
         * or the undefined-identifier string in a different colour when t is empty. The padding
         * repeats " >" t2 times; for example, t2 = 2 gives " > >".
         */
        override fun convert(holder: ListViewHolder?, row: Any?) {
            val helper = holder as? MyItemBaseViewHolder
            val item = row as? ListItem
            if (helper == null || item == null) {
                return
            }
            helper.setText(R.id.name, item.name)
            helper.setText(
                R.id.value,
                if (item.t.isNotEmpty()) item.t else App.getString(R.string.未定义标识)
            )
            helper.setTextColor(
                R.id.value, App.getColor(if (item.t.isNotEmpty()) R.color.tNum else R.color.msg)
            )

            var ss = ""
            for (i in 0 until item.t2) {
                ss += " >"
            }
            helper.setText(R.id.padding, ss)
        }
    }

    inner class VarListParser(s: LocalScope, share: Boolean = false) :
        EvalVisitor(s, share) {
        /**
         * Clears the shared list before adding one row per layout rule, so each parse replaces the
         * previous rows.
         */
        override fun visitLayout(ctx: E3Parser.LayoutContext): Any {
            listView.list.clear()
            for (i in ctx.layoutrule().indices) listView.list.add(visitLayoutrule(ctx.layoutrule(i)))
            return listView.list
        }

        /**
         * Any nested interpreter that the base visitor creates also uses these overrides.
         */
        override fun newInterpreter(s: LocalScope, share: Boolean): EvalVisitor {
            return VarListParser(s, share)
        }

        override fun visitLayoutrule(ctx: E3Parser.LayoutruleContext): ListItem {
            val item = ListItem()
            item.name = ctx.KEY(0).text ?: ""
            // The depth shown by the adapter is the number of tokens of parser token type 37 in
            // this rule.
            item.t2 = ctx.getTokens(37).size
            for (i in 0 until ctx.zhi().size) {
                // KEY(0) is the rule name, so zhi(i) pairs with KEY(i + 1). Only the value keyed
                // "标识" is kept, and a later one overwrites an earlier one.
                if (ctx.KEY(i + 1) == null) continue
                // 解析标识
                if (ctx.KEY(i + 1).text == "标识") {
                    item.t = visit(ctx.zhi(i)) as String
                    continue
                }
            }
            return item
        }
    }

    /**
     * Only rows with a non-empty t become declarations. For example, a row with name "Button" and
     * t "ok" yields a variable named ok of type Button.
     */
    val varNames: MutableList<VarDecl2>
        get() {
            val ns: MutableList<VarDecl2> = ArrayList()
            for (t: ListItem in listView.list) {
                if (t.t.isNotEmpty()) {
                    val decl = VarDecl2()
                    decl.name = t.t
                    decl.type = TypeNode(t.name)
                    ns.add(decl)
                }
            }
            return ns
        }
}
