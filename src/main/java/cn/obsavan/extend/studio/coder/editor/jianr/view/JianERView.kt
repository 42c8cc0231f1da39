/*
 * Hosts a vertical list of JRNodeLine rows plus a "+" button, built from a J2Node and turned back
 * into one on demand. loadData clears the view and queues one AddNodeTask per node; each task
 * builds a row, wires it to a LineItemListener and inserts it at the requested index. Edits to the
 * children call scheduleUpdate, whose timer rebuilds the shared nData from collectData, while
 * initIng holds that back during loading. notifyParentChanged passes layout changes up to
 * whichever container holds this view.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.material.k2_2
import androidx.core.view.children

import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.JianObjectSelectDialog
import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JRNodeLine
import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JianTagViewGroup
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par
import cn.obsavan.toolutils.utils.DelayTimer
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.n_2
import com.tugoubutu.liulanqi.R

import java.lang.ref.WeakReference

import ref.ExtendRef

class JianERView(context: Context?,attrs : AttributeSet?) :
    LinearLayout(context, attrs) {

    var mainClass = false //入口类

    init {
        setBackgroundResource(R.color.back)
        orientation = VERTICAL
        isClickable = true
    }

    var listener: JianContext? = null

    /**
     * Clears the view before filling it, so calling it again replaces the rows rather than
     * appending to them. Variables are wrapped into a single ExJ2Par row queued before the
     * ordinary nodes, and each row is queued with position -1 in source order.
     */
    fun loadData(data: J2Node?, context: JianContext?, classObject: LeiNode? ) {
        // Set first so that the addView calls made while loading do not each start the update
        // timer.
        initIng = true

        addPlusButton()

        if (classObject != null){
            nData.setClassObject(classObject)
        }

        listener = context
        data?.let {
            it.vars?.let { v ->
                if (v.isNotEmpty()) {
                    val p = ExJ2Par()
                    p.vars.addAll(v)
                    addNodeAsync(p, -1)
                }
            }
        }
        data?.nodes?.let {
            for (d in it){
                addNodeAsync(d, -1)
            }
        }

        initIng = false

        scheduleUpdate()
    }

    //收集数据
    fun collectData(): J2Node {
        // Only JRNodeLine children count, so the plus button is skipped. An ExNode whose obj
        // reports error tips is dropped, and the !! throws if its obj is null. An ExJ2Par replaces
        // the variables instead of adding a node, so with two such rows the later one wins.
        val n = J2Node()

        this.children.forEach {
            if (it is JRNodeLine) {
                val nd = it.toNode()
                if (nd is ExNode){
                    if (nd.obj!!.gErrotTips() == null) {
                        n.nodes.add(nd)
                    }
                } else {
                    if (nd is ExJ2Par) {
                        n.vars.clear()
                        n.vars.addAll(nd.vars)
                    } else {
                        n.nodes.add(nd)
                    }
                }
            }
        }

        return n
    }

    /**
     * Hands a new AddNodeTask to ThreadUtils.b; the row appears only once the task's success adds
     * it, and a position of -1 appends it at the end.
     */
    fun addNodeAsync(n : Node, pos : Int){
        ThreadUtils.b(AddNodeTask(this,n,pos))
    }

    /**
     * Holds the view through a WeakReference, so once the view has been released both steps do
     * nothing instead of keeping it alive.
     */
    class AddNodeTask internal constructor(v:JianERView,private var n : Node,private val pos : Int): ThreadUtils.i<View>() {
        private val r = WeakReference(v)

        override fun b(): View? {

            // An ExNode without obj, or whose obj reports error tips, produces no view, matching
            // what collectData would drop.
            if (n is ExNode) {
                val ln = (n as ExNode).obj ?: return null
                if (ln.gErrotTips() != null) return null
            }

            r.get()?.let {
                // The third JRNodeLine argument is -1 while this view has no children; once the
                // plus button is in place it is 0.
                val f = if (it.childCount == 0) -1 else 0
                val v = JRNodeLine(it.context, n, f, null)
                v.setListener(LineItemListener(it,v))
                return v
            }

            return null
        }

        override fun success(result: View?) {

            r.get()?.let {
                if (result != null) {
                    // Anything other than a JRNodeLine is discarded, and pos follows the addView
                    // rules, so -1 appends.
                    result as? JRNodeLine ?: return
                    it.addView(result, pos)
                    result.requestLayout()
                }
            }
        }

    }

    /**
     * Shared model of this view's contents, refreshed from collectData by the timer and again
     * right before the add dialog reads it.
     */
    val nData = LeiNode()

    fun scheduleUpdate(){
        // During loading no timer is started; loadData calls this once more after clearing
        // initIng.
        if (initIng) return
        upTimer.start(1, 500)
    }

    /**
     * Only finish does any work: it rebuilds nData from the current rows unless a load is under
     * way.
     */
    var upTimer = DelayTimer(object : DelayTimer.TimerCallback{
        override fun count(count: Int) {

        }

        override fun finish() {
            if (!initIng) {
                nData.reData(collectData())
            }
        }
    })

    /**
     * Compares children by reference and returns -1 when the row is not a direct child.
     */
    fun indexOfLine(v: JRNodeLine) : Int {
        for (i in 0 until this.childCount){
            if (this.getChildAt(i) == v){
                return i
            }
        }
        return -1
    }

    fun addPlusButton(){
        // This removes every existing row as well, so it only suits the start of a fresh load. The
        // button becomes child 0, and its click inserts new rows at index 0, in front of itself.
        this.removeAllViews()
        TextView(this.context).apply {
            setTextColor(k2_2.d(R.color.text))
            text = "+"
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.btn_kr_jian_r2)
            layoutParams = ViewGroup.MarginLayoutParams(DimenUtils.dp2px(60),DimenUtils.dp2px(25)).apply {
                topMargin = DimenUtils.dp2px(10)
                bottomMargin = DimenUtils.dp2px(10)
                leftMargin = DimenUtils.dp2px(10)
                rightMargin = DimenUtils.dp2px(10)
            }
            setOnClickListener { showAddDialog(DEFAULT_INDEX,it) }
        }.let {
            this.addView(it)
        }

        this.notifyParentChanged()
    }

    fun openInNode(obj: InNode) {
        // The extend passed on is null when no listener is set.
        ExtendRef().open(obj.path, listener?.currentExtend())
    }

    //通知变动-布局修改
    fun notifyParentChanged(){
        // The more specific container types are checked before the plain View branch so that they
        // get their own refresh. A null or non-View parent gets nothing.
        val p = this.parent
        if (p is JRNodeLine){
            p.onContentChanged()
        } else if (p is JianTagViewGroup){
            p.requestLayoutUpdate()
        } else if (p is View){
            p.requestLayout()
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    var initIng = false

    var up = false
    var curDataViewHeight = 0

    fun showAddDialog(pos:Int,view: View) {

        // listener must already be set, normally through loadData, or the !! throws.
        val add = JianObjectSelectDialog(context,this.measuredWidth,this.listener!!)

        val x = DimenUtils.getViewX(view)
        val y = DimenUtils.getViewY(view)
        // Collected at once so the dialog sees the current rows rather than waiting for the timer.
        val d = collectData()
        nData.reData(d)

        // The chosen node is queued at pos, so inserting at a row's own index places the new row
        // above it.
        add.show(x, y, null, nData, if (mainClass) 1 else 0) { n, _ ->
            addNodeAsync(n, pos)
        }
    }

    override fun postInvalidate() {
        super.postInvalidate()

        // Also invalidates each child directly.
        this.children.forEach { it.invalidate() }
    }

    override fun addView(child: View?) {
        // Only this one-argument overload schedules an update; insertions by index, such as those
        // from AddNodeTask and LineItemListener, do not pass through here.
        super.addView(child)
        scheduleUpdate()
    }

    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        scheduleUpdate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When up is false, a height has already been recorded and n_2.d accepts the hosting
        // activity, the previous size is reused instead of measuring again. setMeasuredDimension
        // must still be called before returning.
        if (!up) {
            if (curDataViewHeight != 0) {
                val v = ViewUtils.getActivity(this)
                if (v != null) {
                    if (n_2.d(v)) {
                        // 保持上次的测量结果
                        setMeasuredDimension(measuredWidthAndState, measuredHeightAndState)
                        return
                    }
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A recorded value of 0 means nothing has been measured yet, which forces a full measure
        // next time.
        curDataViewHeight = this.measuredHeight
    }

}
