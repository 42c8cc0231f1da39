/*
 * A single-column RecyclerView that lists KrE3VEntry items through a NoteAdapter and shows an
 * error TextView when the list is empty. RenderTask writes the source into CODE, clears or fills
 * the empty view's text, and sets error when parsing fails. CodeVisitor's visitRoot looks only at
 * the root's first child and always returns an empty string.
 */
package cn.obsavan.apps.extend.kr.notes

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.parse.E3BaseVisitor
import app.parse.E3Parser

import cn.obsavan.toolutils.manager.IGridLayoutManager

import com.tugoubutu.liulanqi.R

import org.antlr.v4.runtime.ParserRuleContext

class KrE3VList(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs) {
    val list=ArrayList<KrE3VEntry>()
    val nAdapter = NoteAdapter(R.layout.kr_e3v_l, list)
    val emptyView:android.view.View

    var error  = false
    var CODE = ""

    init {
        // The view is cast to TextView, so the root of f_error must be a TextView; RenderTask
        // depends on the same cast.
        emptyView = View.inflate(context,R.layout.f_error, null)
        (emptyView as TextView).text = "语法错误，轻点击上方代码位置切换到错误位置"
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = IGridLayoutManager(context, 1)
        nAdapter.setEmptyView(emptyView)
        adapter=nAdapter
    }

    inner class CodeVisitor : E3BaseVisitor<Any?>() {
        var lastText = ""
        override fun visitRoot(ctx: E3Parser.RootContext): Any {
            val listStatList: MutableList<Any?> = ArrayList()
            val it = ctx.getChild(0)
            if (it is ParserRuleContext) {
                lastText = lastText
            }
            return ""
        }
    }
}
