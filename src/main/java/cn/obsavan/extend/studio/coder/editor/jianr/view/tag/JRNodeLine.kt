/*
 * Shows one parsed node as an editable row: an optional notes label above a content view chosen by
 * node type, with action menus at the left and right edges. bindNode builds the row, fills the
 * menus, adds the children and sends every touch from the content view and both menus to one
 * shared touch listener. Edits leave the row as node lists through dataUpdateCallback, while
 * itemClickListener handles moves, inserts, deletes and note edits. data4UiIsUpdata is a dirty
 * flag: binding, edits and markChanged set it, and onMeasure clears it, reusing the cached size in
 * drawData while it stays clear.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.compose.material.k2_2

import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par
import cn.obsavan.toolutils.utils.ContextUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node

import com.blankj.utilcode.util.n_2
import com.blankj.utilcode.util.y_2

import com.tugoubutu.liulanqi.R

import cn.nr19.jian.parser.Parser

/**
 * 该类是坚词复合词组的复合行
 */
class JRNodeLine(context: Context): ViewGroup(context) {

    /**
     * 项点击通知
     */
    var itemClickListener: ItemClickListener? = null

    /**
     * 备注
     */
    val ttNotes = TextView(context)

    /**
     * Edge menus; onMeasure keeps their height equal to the content view's measured height.
     */
    val leftView = ActionMenuView(context)
    val rightView = ActionMenuView(context)
    /**
     * Assigned only by bindNode; onMeasure and onLayout dereference it with !!, so bindNode must
     * run before the row is measured or laid out.
     */
    var dataView: JianTagViewGroup? = null

    /**
     * Shared by the content view and both menus so that a gesture on any of them reaches the same
     * handler.
     */
    val touchListener: y_2 = ParserListener(this)

    var moveX = 0f

    /**
     * 触摸状态
     */
    var moveStata = 0

    /**
     * While true, onMeasure measures the children again instead of reusing drawData.
     */
    var data4UiIsUpdata: Boolean = false

    /**
     * Cache of the last full measure: the width spec it was made for and the resulting width and
     * height.
     */
    @Suppress("CanBeParameter")
    val drawData = FlowLayoutData()

    var showToolVar = 0

    /**
     * Notes get 10dp padding on left, top and right but none at the bottom, so they sit directly
     * on the content below; setWillNotDraw(true) because the group draws only its children.
     */
    init {
        ttNotes.setTextColor(k2_2.d(R.color.msg))
        ttNotes.setPadding(DimenUtils.dp2px(10),DimenUtils.dp2px(10),DimenUtils.dp2px(10),0)
        ttNotes.textSize = 16f
        setWillNotDraw(true)
        data4UiIsUpdata = true
    }

    fun bindNode(
        node: Node,
        listener: JianContext,
        superdata: LeiNode,
        dataUpdateCallback: (List<Node>) -> Unit
    ) {
        // Clearing children and menu handlers first lets the same row be bound again, as the
        // manual edit path does, without duplicate views or stale click handlers.
        removeAllViews()
        data4UiIsUpdata = true
        leftView.removeAllViews()
        leftView.onItemClick = null
        rightView.removeAllViews()
        rightView.onItemClick = null
        // ExIf rows get menus only outside MODE_JIANVIEW; in that mode both menus stay empty. The
        // JRIfxView callback removes all of this row's children.
        if(node is ExIf) {
            dataView = JRIfxView(context) {
                removeAllViews()
            }
            val mode = node.mode
            if(mode != ExIf.MODE_JIANVIEW) {
                leftView.textColor = k2_2.d(R.color.bai)
                leftView.setBackgroundColor(k2_2.d(R.color.kuanlv))
                // Click index follows addItem order: 0 is 上移, 1 is 下移, 2 is 插入.
                leftView.onItemClick = {
                    when(it){
                        0 -> {
                            itemClickListener?.moveUp()
                        }
                        1 -> {
                            itemClickListener?.moveDown()
                        }
                        2 -> {
                            itemClickListener?.insertNode()
                        }
                    }
                }
                leftView.addItem("上移")
                leftView.addItem("下移")
                leftView.addItem("插入")

                rightView.textColor = k2_2.d(R.color.bai)
                rightView.setBackgroundColor(k2_2.d(R.color.red))
                rightView.onItemClick = {
                    when(it){
                        0 -> {
                            itemClickListener?.delete()
                        }
                    }
                }
                rightView.addItem("删除")
            }
        } else if(node is ExJ2Par){
            // ExJ2Par gets a content view but no menu items.
            dataView = JianNodeDataView(context, null)
        }
        else if(node is ExNode) {
            // A wrapper binds its obj instead; the return skips adding children here because the
            // recursive call already did, and a null obj leaves the row empty.
            if(node.obj != null)
                bindNode(node.obj!!,listener,superdata,dataUpdateCallback)
            return
        }
        else {
            //创建菜单和内容
            dataView = JianNodeDataView(context, null)

            leftView.textColor = k2_2.d(R.color.bai)
            leftView.setBackgroundColor(k2_2.d(R.color.kuanlv))
            leftView.onItemClick = {
                when(it){
                    0 -> {
                        itemClickListener?.moveUp()
                    }
                    1 -> {
                        itemClickListener?.moveDown()
                    }
                    2 -> {
                        itemClickListener?.insertNode()
                    }
                }
            }
            leftView.addItem("上移")
            leftView.addItem("下移")
            leftView.addItem("插入")

            rightView.textColor = k2_2.d(R.color.bai)
            rightView.setBackgroundColor(k2_2.d(R.color.red))
            rightView.onItemClick = {
                when(it){
                    0 -> {
                        // Index 0 is 手打: the current node text goes to the code editor and the
                        // result is parsed. Zero nodes go to the callback as an empty list; one
                        // non-blank node rebinds this row through bindNode; one blank node goes to
                        // the callback; several nodes rebind the row to the first and send all of
                        // them. A parse exception is shown as a dialog and leaves the row
                        // unchanged.
                        listener.editCode(dataView!!.getObjOrEmpty().toStr(0)) { it ->
                            try {
                                val rq = Parser.parse(it,true)

                                if(rq.nodes.size == 0) {
                                    dataUpdateCallback.invoke(rq.nodes)
                                } else if(rq.nodes.size == 1) {
                                    if(rq.nodes[0].toStr(0).trim().isNotEmpty()) {
                                        bindNode(rq.nodes[0],listener,superdata,dataUpdateCallback)
                                    } else dataUpdateCallback.invoke(rq.nodes)
                                } else {
                                    // 多个节点：当前行显示第一个，并把全部节点交给回调
                                    bindNode(rq.nodes[0],listener,superdata,dataUpdateCallback)
                                    dataUpdateCallback.invoke(rq.nodes)
                                }
                            } catch (e: Exception) {
                                DiaUtils.showText("$e")
                            }
                        }
                    }
                    1 -> {
                        itemClickListener?.delete()
                    }
                    5 -> {
                        // Empty notes are set to GONE so onMeasure and onLayout give them no
                        // height.
                        itemClickListener?.editNotes(ttNotes.text.toString()) {
                            ttNotes.text = it
                            if(it.isEmpty()){
                                ttNotes.visibility = GONE
                            } else {
                                ttNotes.visibility = VISIBLE
                            }
                        }
                    }
                }
            }
            // Items are indexed in this order: 0 for 手打, 1 for 删除.
            rightView.addItem("手打").setBackgroundColor(k2_2.d(R.color.kuanlv))
            rightView.addItem("删除")
        }
        // The content view is added last, so it is drawn above the menus, which share its vertical
        // range.
        addView(ttNotes)
        addView(leftView)
        addView(rightView)
        addView(dataView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
        // Down goes to d, move to e, and up or cancel to f; any other action returns false,
        // leaving the event unhandled.
        dataView?.setDispatchTouchCallback {
            when(it.action){
                MotionEvent.ACTION_DOWN -> {
                    return@setDispatchTouchCallback touchListener.d(dataView,it)
                }
                MotionEvent.ACTION_MOVE -> {
                    return@setDispatchTouchCallback touchListener.e(dataView,it)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL-> {
                    return@setDispatchTouchCallback touchListener.f(dataView,it)
                }
            }
            return@setDispatchTouchCallback false
        }
        // The menus pass dataView, not themselves, to the listener, so a gesture starting on a
        // menu is treated like one on the content.
        leftView.setDispatchTouchCallback {
            when(it.action){
                MotionEvent.ACTION_DOWN -> {
                    return@setDispatchTouchCallback touchListener.d(dataView,it)
                }
                MotionEvent.ACTION_MOVE -> {
                    return@setDispatchTouchCallback touchListener.e(dataView,it)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL-> {
                    return@setDispatchTouchCallback touchListener.f(dataView,it)
                }
            }
            return@setDispatchTouchCallback false
        }
        rightView.setDispatchTouchCallback {
            when(it.action){
                MotionEvent.ACTION_DOWN -> {
                    return@setDispatchTouchCallback touchListener.d(dataView,it)
                }
                MotionEvent.ACTION_MOVE -> {
                    return@setDispatchTouchCallback touchListener.e(dataView,it)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL-> {
                    return@setDispatchTouchCallback touchListener.f(dataView,it)
                }
            }
            return@setDispatchTouchCallback false
        }

        // Each edit from the content view marks the row dirty and reaches dataUpdateCallback as a
        // one-element list.
        dataView!!.initData(node,listener,superdata){
            data4UiIsUpdata = true
            val ls =  ArrayList<Node>()
            ls.add(it)
            dataUpdateCallback.invoke(ls)
        }
    }

    /**
     * 得到该View内容的Object
     */
    fun getNode() = dataView?.getObjOrEmpty() ?: ECode()

    /**
     * 标识该View有过修改
     */
    fun markChanged() {
        // Only a JianERView or JianTagViewGroup parent is told of the change; any other parent
        // gets no notice.
        data4UiIsUpdata = true

        val p = parent
        if(p is JianERView) {
            p.notifyParentChanged()
        } else if(p is JianTagViewGroup) {
            p.requestLayoutUpdate()
        }
    }

    /**
     * 项点击回调
     */
    interface ItemClickListener {
        fun moveDown()
        fun moveUp()
        fun insertNode()
        fun delete()

        fun editNotes(str: String,r: (String) -> Unit)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width: Int = View.MeasureSpec.getSize(widthMeasureSpec)

        // When this activity check passes, the measured size is set straight from the two specs
        // and no child is measured.
        val ac = ContextUtils.getActivity(this)
        if(ac != null && n_2.d(ac)) {
            setMeasuredDimension(widthMeasureSpec,heightMeasureSpec)
            return
        }

        // Cache hit: not dirty and the same width spec as last time. A cached width of zero falls
        // back to the default ViewGroup measure.
        if(!data4UiIsUpdata && drawData.specWidth == widthMeasureSpec) {
            if(drawData.width !=0) setMeasuredDimension(drawData.width,drawData.height)
            else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        measureChild(ttNotes,widthMeasureSpec,heightMeasureSpec)
        measureChild(dataView,widthMeasureSpec,heightMeasureSpec)

        // Menus are measured again only when the content height changed, e.g. content at 120px and
        // menus at 96px sets both menus to 120 and re-measures them.
        if(leftView.layoutParams.height != dataView!!.measuredHeight) {
            leftView.layoutParams.height = dataView!!.measuredHeight
            rightView.layoutParams.height = dataView!!.measuredHeight

            measureChild(leftView,widthMeasureSpec,heightMeasureSpec)
            measureChild(rightView,widthMeasureSpec,heightMeasureSpec)
        }

        drawData.specWidth = widthMeasureSpec
        drawData.width = width
        // Menus add no height because they overlap the content; e.g. visible notes of 40px and
        // content of 120px give 160px, hidden notes give 120px.
        drawData.height = (if(ttNotes.visibility == GONE) 0 else ttNotes.measuredHeight ) +dataView!!.measuredHeight

        setMeasuredDimension(drawData.width,drawData.height)
        // Cleared last so the next measure with the same width spec takes the cached path.
        data4UiIsUpdata = false
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        // All children are placed in the row's own coordinates, so only the width is needed.
        val width = right - left

        ttNotes.layout(0, 0, width, ttNotes.measuredHeight)
        // py is where content starts: below the notes when visible, at the top otherwise.
        val py = if(ttNotes.visibility == GONE) 0 else ttNotes.measuredHeight

        leftView.layout(0, py, leftView.measuredWidth, py + leftView.measuredHeight)
        // Right-aligned, e.g. a 1080px row and a 200px menu place it from 880 to 1080.
        rightView.layout(width-rightView.measuredWidth, py, width, py + rightView.measuredHeight)
        // The content spans the full width at the same top as the menus, covering them where they
        // overlap.
        dataView!!.layout(0, py, width, py + dataView!!.measuredHeight)
    }

}
