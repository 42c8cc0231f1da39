/*
 * Shows a list of Node values as a wrapping flow of tag views, each inflated from a layout with
 * its Node stored as a view tag. Items come in through addItem or addNodes and go ahead of the
 * trailing add button that addAddBtn creates. Clicks open the JianContext editor, and long-clicks
 * open a menu to edit, insert, move or delete; the label is then redrawn by updateItemText. When a
 * label's text changes or an item is removed, notifyUpData collects the tagged Nodes in child
 * order for onUpDataListenr. onMeasure splits the children into rows, and onLayout places them
 * using those rows, so layout depends on the preceding measure pass.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.compose.material.k2_2
import androidx.core.view.iterator

import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.SymbolNode

import com.blankj.utilcode.util.ThreadUtils
import com.tugoubutu.liulanqi.R

import java.util.regex.Pattern

import kotlin.math.max

/** 参数名须以中文、字母或下划线开头，其后只含中文、字母、数字或下划线 */
private fun isValidParName(name: String): Boolean {
    // Anchored at both ends, so find() only succeeds when the whole name matches: "a1" and "_x"
    // pass, while "1a" fails because the first character must be a letter, a CJK ideograph or an
    // underscore.
    val regex = "^[\\u4e00-\\u9fa5A-Za-z_]+[\\u4e00-\\u9fa5A-Za-z0-9_]*$"
    if (name == regex) return true
    return try {
        // An empty name is rejected without running the pattern.
        if (name.isNotEmpty()) {
            Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(name).find()
        } else {
            false
        }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

class JianTagView : ViewGroup {
    /**
     * View-tag key under which each item view keeps its Node; notifyUpData, hasName's callers and
     * updateItemText all read it back.
     */
    val eobjTAG = R.id.eobj
    val nLayout = R.layout.kr_jian_code_tag
    var jianListener: JianContext? = null
    var superData: LeiNode? = null
    /**
     * Receives the current item set, either one Node or an ENodes when there are zero or several
     * items.
     */
    var onUpDataListenr: ((Node) -> Unit)? = null

    // 1: 点击添加按钮新建 ECode；2: 编辑参数 ParNode
    var MODE = 0

    /**
     * Called from every onMeasure pass with the computed total height, padding included.
     */
    var onHeightChangeListener: ((Int) -> Unit)? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    var list = ArrayList<Node>()

    /** 参数 list 中的值的类型 */
    var valueType = ParTypeNode("通用")

    /**
     * While MODE is non-zero the add button is the last child, so new items go just before it;
     * with MODE 0 they are appended.
     */
    fun addItem(item: Node){
        add(
            item,
            if(MODE != 0) childCount - 1 else childCount
        )
    }

    fun add(item: Node,index:Int){
        // Each item gets its own inflated view; the Node lives only in its tag and is replaced on
        // each edit.
        val v = View.inflate(context,nLayout, null)
        v.setTag(eobjTAG,item)
        v.id = list.size
        // superData is force-unwrapped here, so addAddBtn (or a direct assignment) must set it
        // before an item is clicked.
        v.setOnClickListener { clicked ->
            if (v.getTag(eobjTAG) is Node) {
                jianListener?.showEditor(
                    DimenUtils.getViewX(clicked),
                    DimenUtils.getViewY(clicked),
                    superData!!,
                    v.getTag(eobjTAG) as Node
                ) {
                    // The edited Node replaces the tag before redrawing, so the following
                    // notifyUpData reports the new value.
                    v.setTag(eobjTAG, it)
                    updateItemText(v)
                }
            }
        }
        val ttName: TextView = v.findViewById(R.id.name)
        // Returning true at the end consumes the long press, so the click handler does not also
        // run.
        v.setOnLongClickListener {
            if (MODE == 2) {
                DiaUtils.showItem(listOf(
                    "编辑",
                    "插入变量",
                    "前移",
                    "后移",
                    "删除"
                )) {
                    // The position is read when the menu choice is made, not when the view was
                    // created, so earlier moves or removals are taken into account.
                    val pos = index(v)
                    when(it){
                        0 ->{
                            val node = v.getTag(eobjTAG) as? Node
                            // A tag that is not a ParNode is edited as a fresh ParNode.
                            val parNode = node as? ParNode ?: ParNode()
                            showParEditer(DimenUtils.getViewX(v),DimenUtils.getViewY(v),parNode){
                                // Keeping the same name skips the duplicate check; otherwise the
                                // name must not match any label that is already shown.
                                if(parNode.name != it.name && hasName(it.name)){
                                    DiaUtils.showText("echo:参数名不可重复")
                                }else{
                                    if(isValidParName(it.name)){
                                        v.setTag(eobjTAG, it)
                                        updateItemText(v)
                                    }else{
                                        DiaUtils.showText("echo:名称 ${it.name} 无效，不可包含特殊字符！")
                                    }
                                }
                            }
                        }
                        1 -> {
                            // Inserting at pos puts the new variable before the long-pressed item.
                            showParEditer(DimenUtils.getViewX(v),DimenUtils.getViewY(v),ParNode()){
                                if(hasName(it.name)){
                                    DiaUtils.showText("echo:参数名不可重复")
                                }else{
                                    if(isValidParName(it.name)){
                                        add(it,pos)
                                    }else{
                                        DiaUtils.showText("echo:名称 ${it.name} 无效，不可包含特殊字符！")
                                    }
                                }
                            }
                        }
                        2 -> {
                            // The guard stops the first item from moving up, and also stops a move
                            // when only one item and the button remain.
                            if(pos <= 0 || childCount <= 2) return@showItem //添加按钮自身占用了一项index
                            removeViewAt(pos)
                            // FrameLayout.LayoutParams extends MarginLayoutParams, which onMeasure
                            // and onLayout cast every child's params to.
                            addView(v,pos -1,FrameLayout.LayoutParams(-2,-2))
                            updateItemText(v)
                            postInvalidate()
                        }
                        3 -> {
                            // The last index belongs to the add button, so the item just before
                            // it is not moved.
                            if(pos >= childCount - 2) return@showItem //添加按钮自身占用了一项index
                            removeViewAt(pos)
                            addView(v,pos+1,FrameLayout.LayoutParams(-2,-2))
                            updateItemText(v)
                            postInvalidate()
                        }
                        4 -> {
                            // Removing a view does not change its text, so a change notification
                            // is sent explicitly.
                            removeViewAt(pos)
                            notifyUpData()
                        }
                    }
                }
            } else {
                DiaUtils.showItem(listOf(
                    "插入分支到前",
                    "插入分支下",
                    "删除",
                )) {
                    val pos = index(v)
                    when(it){
                        // Option 0 inserts an empty ECode before the pressed item, and option 1
                        // inserts it right after.
                        0 -> add(ECode(),pos)
                        1 -> add(ECode(),pos+1)
                        2 -> {
                            removeViewAt(pos)
                            notifyUpData()
                        }
                    }
                }
            }
            true
        }
        // addView runs on the UI thread, but index is fixed when add is called, so several queued
        // adds insert at the positions they were given.
        ThreadUtils.runOnUiThread {
            addView(v, index, FrameLayout.LayoutParams(-2, -2))
            updateItemText(v)
        }
    }

    fun addNodes(node: Node) {
        if (node is ENodes){
            // An ENodes is unpacked so that each child Node becomes a separate tag.
            for(v in node.datas) addItem(v)
        }else{
            addItem(node)
        }
    }

    /**
     * Walks the children in order through the androidx ViewGroup iterator; a view that is not a
     * child yields 0.
     */
    fun index(view: View): Int {
        var index: Int = 0
        for (i in this){
            if(i == view) return index
            index++
        }
        return 0
    }

    /**
     * Sets MODE to 1 and appends the "+" button as the last child; it has no Node tag, so
     * notifyUpData skips it.
     */
    fun addAddBtn(superData: LeiNode, contentListener: JianContext) {
        MODE = 1
        this.superData = superData
        this.jianListener = contentListener
        val itemView = View.inflate(context,R.layout.kr_jian_code_tag_addbtn, null)
        itemView.findViewById<TextView>(R.id.name).text = "+"
        itemView.findViewById<TextView>(R.id.name).setTextColor(k2_2.d(R.color.msg))
        itemView.setOnClickListener { view ->
            if (this.MODE == 2){
                this.showParEditer(DimenUtils.getViewX(itemView), DimenUtils.getViewY(itemView),ParNode()){
                    if(this.hasName(it.name)){
                        DiaUtils.showText("echo:参数名不可重复")
                    }else{
                        if(isValidParName(it.name)){
                            this.addItem(it)
                        }else{
                            DiaUtils.showText("echo:名称 ${it.name} 无效，不可包含特殊字符！")
                        }
                    }
                }
            }else if (this.MODE == 1){
                jianListener?.showEditor(DimenUtils.getViewX(view), DimenUtils.getViewY(view),this.superData!!, ECode()){
                    this.addItem(it)
                }
            }
        }
        val l = FrameLayout.LayoutParams(-2, -2)
        addView(itemView,l)
    }

    /**
     * Compares against each child's rendered label text, including the "+" button, not against the
     * Node values.
     */
    fun hasName(name: String): Boolean {
        for (it in this){
            if(name == it.findViewById<TextView>(R.id.name).text.toString()) return true
        }
        return false
    }

    fun showParEditer(x: Float, y:Float,obj:ParNode, callback: (ParNode) -> Unit){
        // Results that are not a ParNode are ignored, so the callback only ever receives ParNode
        // values.
        jianListener?.showEditor(x, y,superData!!,obj){
            if(it is ParNode){
                callback.invoke(it)
            }
        }
    }


    fun updateItemText(itemView:View){
        val item = itemView.getTag(eobjTAG)
        if(item is Node){
            val ttName: TextView = itemView.findViewById(R.id.name)

            val v = when (item) {
                is SymbolNode -> {
                    // SymbolNode labels are plain text from toStr(0); every other Node is rendered
                    // from its HTML form.
                    SpannedString.valueOf(item.toStr(0))
                }
                else -> {
                    var bt = item.toHtmlStr()
                    // An empty rendering is replaced by a coloured "~~~~~" placeholder, so the tag
                    // stays visible and can be tapped.
                    if(bt.isEmpty()) bt = item.color("#B00020","~~~~~")
                    Html.fromHtml(bt)
                }
            }
            setTextIfChanged(ttName,v)
        }
    }

    fun setTextIfChanged(view: TextView, text: Spanned){
        // Spanned equality decides whether the item set is reported; setting an identical label
        // does not notify.
        if(view.text != text) notifyUpData()
        view.text = text
    }

    private fun notifyUpData() {
        this.onUpDataListenr?.let { listener ->
            val li = ArrayList<Node>()
            for (i in this){
                val tag = i.getTag(eobjTAG)
                if(tag is Node) li.add( tag )
            }
            listener.invoke(
                if(li.size == 1) {
                    li[0]
                } else {
                    ENodes().apply {
                        datas.addAll(li)
                    }
                })
        }
    }

    /**
     * Row groupings from the last measure pass; onLayout reads them without measuring again.
     */
    private val rows = ArrayList<ArrayList<View>>()
    private val rowHeights = ArrayList<Int>()
    private val rowWidths = ArrayList<Int>() // 存储每一行的宽度

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        rowHeights.clear()
        rows.clear()
        rowWidths.clear()

        // 循环测量每个子视图
        var index = -1

        for (i in 0 until (childCount)) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight

            val params = child.layoutParams as MarginLayoutParams
            val vw = childWidth + params.leftMargin + params.rightMargin

            // 确保索引有效
            if (rowWidths.size > 0 && rowWidths[rowWidths.size -1] + vw < widthSize -paddingLeft - paddingRight) {
                // 如果当前行宽度有效且不会超出最大宽度，则放在当前行
                index = rowWidths.size - 1
            } else {
                // 如果当前行已经够宽，则创建下一行
                index = -1
            }

            // 将子视图添加到对应的行或创建新行
            if (index == -1){

                val nr = ArrayList<View>()
                nr.add(child)

                rows.add(nr)
                rowWidths.add(0) // 新行的初始宽度为0
                rowHeights.add(0) // 新行的初始高度为0
                index = rows.size - 1 // 更新索引为新行的索引
            }else{
                rows[index].add(child)
            }

            // 更新当前行的宽度和高度
            rowWidths[index] = (rowWidths[index] +  childWidth + params.rightMargin + params.leftMargin) // 更新宽度
            rowHeights[index] = (max(rowHeights[index],  childHeight + params.topMargin + params.bottomMargin)) // 更新高度
        }

        // 计算布局的总宽度和高度
        var totalWidth = if (widthMode == MeasureSpec.EXACTLY) {
            widthSize
        } else {
            paddingLeft + paddingRight
        }

        for (width in rowWidths){
            if(totalWidth < width){
                totalWidth = width
            }
        }

        // The height is the vertical padding plus the sum of each row's tallest child including
        // its margins.
        var totalHeight = paddingTop + paddingBottom
        for (rowHeight in rowHeights) {
            totalHeight += rowHeight
        }

        // 设置测量后的尺寸
        onHeightChangeListener?.invoke(totalHeight)
        setMeasuredDimension(totalWidth, totalHeight)
    }

    /**
     * Each row starts back at paddingLeft and moves down by that row's height; children within a
     * row are placed left to right, margins included.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var paddingLeftN = paddingLeft
        var paddingTopN = paddingTop

        // 遍历每一行，并按顺序放置每个子视图
        var rowIndex = 0
        for (row in rows){
            val rowHeight = rowHeights[rowIndex]

            for (view in row){
                val childWidth = view.measuredWidth
                val childHeight = view.measuredHeight
                // 计算布局的子视图位置
                val params = view.layoutParams as MarginLayoutParams

                // 放置子视图
                view.layout(paddingLeftN + params.leftMargin, paddingTopN + params.topMargin,
                    paddingLeftN + params.leftMargin + childWidth,
                    paddingTopN + params.topMargin + childHeight)

                paddingLeftN += childWidth + params.leftMargin + params.rightMargin
            }

            paddingTopN += rowHeight
            paddingLeftN = paddingLeft
            rowIndex++
        }

    }
}
