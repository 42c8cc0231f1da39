/*
 * Builds a vertical list of condition rows for editing a branching script node. Each row pairs a
 * condition, loaded into a JianTagView, with a statement block rendered as HTML. The last child is
 * a trailing row that inserts, index searches and relabelling all skip, and refreshIfxRows also
 * leaves child 0 alone. Each row's more button opens a menu that inserts a blank row before or
 * after it, or deletes it after confirmation, and the matching refresh method then relabels the
 * rows. Tapping a statement opens the editor through listenern and stores the edited block back on
 * the row.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.script.ast.BlockNode
import app.script.ast.ExprNode
import app.script.ast.ScriptNode
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianTagView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

@SuppressLint("SetTextI18n")
class IfElseChainView(context: Context, val jianData: ClassAttr, val listenern: JianEditViewContext) : LinearLayout(context) {
    var nObj: ScriptNode? = null

    init {
        orientation = VERTICAL
    }

    var onDataChangeListener: ((ScriptNode) -> Unit)? = null

    //pos 为 -1 时插到最后一行之前
    fun addWhenRow(pos: Int, name: String, w: ScriptNode, bl: BlockNode) {
        val row = View.inflate(context, R.layout.kr_jian_openview_ifx, null)
        val mName = row.findViewById<TextView>(R.id.name)
        val value = row.findViewById<JianTagView>(R.id.value)
        val stat = row.findViewById<TextView>(R.id.stat)

        row.findViewById<View>(R.id.btnMore).setOnClickListener { showWhenMenu(this, row, it) }

        value.setup(1, jianData, listenern)
        value.loadNode(w)
        mName.text = "$name："
        stat.text = Html.fromHtml(bl.toHtmlStr())
        (stat.parent as View).setOnClickListener(DialogSelectClickListener(stat, this, 0))
        stat.setTag(R.id.eobj, bl)

        // With pos -1 and 3 children, the row goes in at index 2, so the trailing row stays last.
        if (pos==-1){addView(row, childCount-1)}else{addView(row,pos)}
    }
    /**
     * Uses the same row layout as addWhenRow, but the row is labelled "=", wired to
     * EditSelectClickListener and its menu goes through showIfxMenu. A pos of -1 also inserts
     * before the trailing row.
     */
    fun addIfxRow(pos:Int, w: ExprNode, bl: BlockNode){
        val row = View.inflate(context, R.layout.kr_jian_openview_ifx, null)
        val mName = row.findViewById<TextView>(R.id.name)
        val value = row.findViewById<JianTagView>(R.id.value)
        val stat = row.findViewById<TextView>(R.id.stat)
        row.findViewById<View>(R.id.btnMore).setOnClickListener { showIfxMenu(this, row, it) }

        value.setup(1, jianData, listenern)
        value.loadNode(w)
        mName.text = "="
        stat.text = Html.fromHtml(bl.toHtmlStr())
        (stat.parent as View).setOnClickListener(EditSelectClickListener(stat, this, 0))
        stat.setTag(R.id.eobj, bl)

        if (pos!=-1){addView(row,pos)}else{
            addView(row, childCount-1)
        }
    }

    companion object {
        //显示菜单
        @JvmStatic
        fun showWhenMenu(p: IfElseChainView, view: View, v: View) {
            // The menu callback below reads the found row index.
            var index=-1
            // The scan stops before the last child, so the trailing row never matches; with 4
            // children only indices 0 to 2 are checked.
            for (i in 0 until p.getChildCount()-1){
                if (p.getChildAt(i) == view) {
                    index=i
                    break
                }
            }
            if (index==-1){
                DiaUtils.showMessage("无效数据")
            }

            DiaUtils.showChoiceStrings(ViewUtils.getX(v).toFloat(), ViewUtils.getY(v).toFloat(), { which ->
                // 插入 puts a blank row before this one, 加入 after it; 删除 asks first.
                when (which) {
                    0 -> p.addWhenRow(index, App.getString2(R.string.如果), ExprNode(), BlockNode())
                    // 加入 inserts at index+1, so tapping row 1 adds the new row at 2 and pushes
                    // later rows down.
                    1 -> p.addWhenRow(index + 1, App.getString2(R.string.如果), ExprNode(), BlockNode())
                    2 -> DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)) {
                        if (it == 0) {
                            (view.parent as ViewGroup).removeView(view)
                            // Refreshing after removal relabels the rows. If only the trailing row
                            // is left, it also adds a blank first condition, so the chain never
                            // stays empty.
                            p.refreshWhenRows()
                        }
                    }
                }
                // Inserts are relabelled here, but deletes refresh inside their own confirm
                // callback because removal waits for the user's answer.
                if (which == 0 || which == 1) p.refreshWhenRows()
            },
                App.getString2(R.string.插入), App.getString2(R.string.加入), App.getString2(R.string.删除)
            )
        }
        //显示菜单
        @JvmStatic
        fun showIfxMenu(p: IfElseChainView, view: View, v: View) {
            var index=-1
            for (i in 0 until p.getChildCount()-1){
                if (p.getChildAt(i) == view) {
                    index=i
                    break
                }
            }
            if (index==-1){
                DiaUtils.showMessage("无效数据")
            }

            DiaUtils.showChoiceStrings(ViewUtils.getX(v).toFloat(), ViewUtils.getY(v).toFloat(), { which ->
                when (which) {
                    0 -> p.addIfxRow(index, ExprNode(), BlockNode())
                    1 -> p.addIfxRow(index + 1, ExprNode(), BlockNode())
                    2 -> DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)) {
                        if (it == 0) {
                            (view.parent as ViewGroup).removeView(view)
                            // If only child 0 and the trailing row are left, this adds a blank
                            // condition at index 1.
                            p.refreshIfxRows()
                        }
                    }
                }
                if (which == 0 || which == 1) p.refreshIfxRows()
            },
                App.getString2(R.string.插入), App.getString2(R.string.加入), App.getString2(R.string.删除)
            )
        }
    }

    //只有一行时添加首个条件行，否则刷新各行标签
    fun refreshWhenRows() {
        // A childCount of 1 means only the trailing row remains.
        if (childCount==1){
            addWhenRow(0,App.getString2(R.string.如果), ExprNode(), BlockNode())
        }else{
            //更新布局
            for (i in 0 until childCount - 1) {
                val name = getChildAt(i).findViewById<TextView>(R.id.name)
                name?.text = if (i == 0) "若" else "否则若"
            }
        }
    }

    //只有两行时添加条件行，否则刷新各行标签
    fun refreshIfxRows() {
        // Children 0 and the last are fixed, so a count of 2 means no condition rows remain, and
        // the new row goes at 1 between them.
        if (childCount == 2) {
            addIfxRow(1, ExprNode(), BlockNode())
        } else {
            //更新布局
            for (j in 1 until childCount - 1) {
                val name = getChildAt(j).findViewById<TextView>(R.id.name)
                name?.text = "="
            }
        }
    }
}
