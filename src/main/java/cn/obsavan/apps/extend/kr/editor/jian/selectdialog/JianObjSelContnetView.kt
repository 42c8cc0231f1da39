/*
 * Builds a vertical editor panel out of inflated rows. addIfx and addWhen each insert a row with a
 * node tag view, a statement text and a menu button. The menu passes the row's current index to
 * IfxActionListener or WhenActionListener, which call back into addIfx or addWhen and then
 * updateIfLabels or updateWhenLabels. Each row's statement lives in the stat view's eobj tag,
 * which the stat listeners rewrite. fillFunction clears the panel and lays out a return-type line
 * followed by one row per parameter.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianTagView
import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JianNodeDataView
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.Node
import cn.nr19.jian_view.utils.JianViewUtils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref

/**
 *
 * 窗口内容填充类
 */
@SuppressLint("SetTextI18n")
class JianObjSelContnetView(
    context: Context,
    val jianData: LeiNode,
    val listenern: JianContext
) : LinearLayout(context) {


    companion object{
        const val DEFAULT_VALUE = 0
    }


    var onDataChangeListener: ((Node) -> Unit)? = null
    /**
     * fillFunction sets this to the function node being edited.
     */
    var nObj: Node? = null

    init {
        this.orientation = VERTICAL
    }





    /**
     * 动态添加 如果 组件
     */
     fun addIfx(position:Int,nodes: ENodes, stat: J2Node){
        val nodeView = inflate(context, R.layout.kr_jian_openview_ifx, null)
        val ttName = nodeView.findViewById<TextView>(R.id.name)
        val jianTagView = nodeView.findViewById<JianTagView>(R.id.value)
        val ttStat = nodeView.findViewById<TextView>(R.id.stat)
        val btnMore = nodeView.findViewById<View>(R.id.btnMore)

        btnMore.setOnClickListener {
            // 当前行所在位置
            val curPos = Ref.IntRef()
            // The index is looked up at click time, not when the row is built, so it stays correct
            // after rows above it are inserted or removed.
            curPos.element = indexOfChild(nodeView)
            TagAction.show(arrayListOf("在前添加条件", "在后添加条件", "删除"),
                IfxActionListener(this, curPos, nodeView)
            )
        }
        // The add button gets jianData and listenern first, then the given nodes are loaded into
        // the tag view.
        jianTagView.addAddButton(jianData, listenern)
        jianTagView.addNodes(nodes)


        ttName.text = "如果："
        ttStat.text = Html.fromHtml(stat.toHtmlStr())
        (ttStat.parent as View).setOnClickListener {
            // The statement is read from the tag, not from the captured stat argument, so a
            // statement saved by IfxStatListener is where the next edit starts.
            TagAction.editStat(this, ttStat.getTag(R.id.eobj) as J2Node, IfxStatListener(ttStat))
        }
        // The tag is set before any click can happen, so the cast in the listener above finds a
        // J2Node.
        ttStat.setTag(R.id.eobj,stat)


        // A position of -1 inserts before the last child, at index childCount-1, which keeps that
        // child at the end; any other value is used directly. On an empty panel, -1 yields index
        // -1, which addView treats as an append.
        addView(nodeView,if(position == -1) childCount-1 else position)
    }
    /**
     * 动态添加 当 组件
     */
    fun addWhen(position:Int,nodes: ENodes, stat: J2Node){
        // Same row layout as addIfx, but labelled "=" and wired to WhenActionListener and
        // WhenStatListener.
        val nodeView = inflate(context, R.layout.kr_jian_openview_ifx, null)
        val ttName = nodeView.findViewById<TextView>(R.id.name)
        val jianTagView = nodeView.findViewById<JianTagView>(R.id.value)
        val ttStat = nodeView.findViewById<TextView>(R.id.stat)
        val btnMore = nodeView.findViewById<View>(R.id.btnMore)

        btnMore.setOnClickListener {
            // 当前行所在位置
            val curPos = Ref.IntRef()
            curPos.element = indexOfChild(nodeView)
            TagAction.show(arrayListOf("在前添加条件", "在后添加条件", "删除"),
                WhenActionListener(this, curPos, nodeView)
            )
        }
        jianTagView.addAddButton(jianData, listenern)
        jianTagView.addNodes(nodes)


        ttName.text = "="
        ttStat.text = Html.fromHtml(stat.toHtmlStr())
        (ttStat.parent as View).setOnClickListener {
            TagAction.editStat(this, ttStat.getTag(R.id.eobj) as J2Node, WhenStatListener(ttStat))
        }
        ttStat.setTag(R.id.eobj,stat)


        if(position != -1) addView(nodeView,1)
        else addView(nodeView,childCount-1)
    }

    /**
     * 填充 函数属性
     */
    fun fillFunction(gObj: GFunNode, func: NFunNode?) {
        // Clears all previous rows so the panel shows only this function.
        removeAllViews()
        nObj = gObj

        if(func != null){
            // A given declaration's return type overwrites gObj's own, so the type line shows the
            // declared type.
            gObj.type = func.type
        }


        // gFunNode type
        val tvType = TextView(context)
        tvType.minHeight = DimenUtils.dp2px(35)
        tvType.setTextColor(JianViewUtils.colorMsg)
        tvType.setPadding(DimenUtils.dp2px(10), 0, 0, DimenUtils.dp2px(1))
        tvType.textSize = 14f
        tvType.gravity = Gravity.CENTER_VERTICAL
        addView(tvType)

        // A null type shows the no-return text instead of a type string.
        val type = gObj.type
        if(type != null){
            tvType.text = "返回："+type.toStr(0)
        }else{
            tvType.text = "无返回"
        }

        //参数
        if(func != null){
            // With a declaration, one row is built per declared parameter, named after it and
            // starting from an empty ENodes. Values are applied further down.
            for (par in func.pars) {
                val prName = par.name
                val prType = par.type.toString()
                val value = ENodes()

                val nodeView = inflate(context, R.layout.kr_jian_openview_jiantagcontent, null)
                val ttName = nodeView.findViewById<TextView>(R.id.name)
                val jianTagView = nodeView.findViewById<JianNodeDataView>(R.id.value)

                ttName.text = "${prName}："
                ttName.setOnClickListener { }

                jianTagView.reset()
                jianTagView.initData(value, listenern, jianData) {  }


                addView(nodeView)
            }
        }else{
            // Without a declaration, rows are numbered from 1 over gObj's parameters, so two
            // parameters give names ending in 1 and 2.
            var prcount = 0
            for (par in gObj.pars) {
                prcount ++
                val prName = "参数$prcount"
                val value = mutableListOf<Node>()

                val nodeView = inflate(context, R.layout.kr_jian_openview_jiantagcontent, null)
                val ttName = nodeView.findViewById<TextView>(R.id.name)
                val jianTagView = nodeView.findViewById<JianNodeDataView>(R.id.value)

                jianTagView.reset()

                ttName.isVisible = prName.isNotEmpty()
                ttName.text = "${prName}："
                ttName.setOnClickListener { }

                jianTagView.reset()
                jianTagView.initData(ENodes().also { en ->
                    en.datas.addAll(value)
                }, listenern, jianData) {  }


                addView(nodeView)
            }
        }

        // Child 0 is the type line, so parameter k of gObj maps to child k+1, which is why i
        // starts at 1. The childCount check skips parameters that have no row, which happens when
        // the declaration lists fewer parameters than gObj holds.
        var i = 1
        gObj.pars.forEach { obj ->
            if(childCount > i) {
                val view = getChildAt(i)
                val view2 = view.findViewById<View>(R.id.value)
                if (view2 is JianNodeDataView) {
                    // A parameter that is already an ENodes is applied as it is; any other node is
                    // wrapped in a one-item ENodes.
                    if(obj is ENodes)view2.applyData(obj)
                    else view2.applyData(ENodes().also { e->
                        e.datas.add(obj)
                    })
                } else if (view2 is TextView) {
                }
            }
            i++
        }
    }
    /**
     * With exactly one child left, an empty condition is inserted at index 0 so at least one
     * condition row exists. Otherwise every child but the last is relabelled: the first gets 若 and
     * the rest get 否则若. Children without a name view are skipped.
     */
    fun updateIfLabels() {
        val count = childCount
        if (count == 1) {
            addIfx(0,ENodes(), J2Node())
        } else {
            for (i in 0 until childCount - 1) {
                val tv = this.getChildAt(i).findViewById<TextView>(R.id.name)
                if (tv != null) {
                    tv.text = if (i == 0) "若" else "否则若"
                }
            }
        }
    }
    /**
     * Here child 0 and the last child are fixed, so two children means no When row is left and one
     * is re-added at index 1. Otherwise the rows from index 1 to childCount-2 get the "=" label.
     */
    fun updateWhenLabels() {
        val count = childCount
        if (count == 2) {
            addWhen(1,ENodes(), J2Node())
        } else {
            for (i in 1 until childCount - 1) {
                val tv = this.getChildAt(i).findViewById<TextView>(R.id.name)
                if (tv != null) {
                    tv.text = "="
                }
            }
        }
    }

}
