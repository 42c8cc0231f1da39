/*
 * Lays out node-editing child views (text tags, state buttons, nested groups, data views) in
 * wrapped rows for a visual script editor, and keeps them in sync with the Node tree they
 * represent. onMeasure caps each child to the available width, then hands row building to the
 * subclass's measureLines, which fills drawData; onLayout places children only from drawData.
 * Every add or remove of a child marks the group dirty and posts delayed handler messages, and the
 * dirty mark climbs to enclosing groups so the whole tree re-measures. The shared cData, jianCtx
 * and dispatchTouchCallback are passed down to each child line and data view this group creates.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.material.k2_2
import androidx.core.view.iterator

import cn.wellalix.widget.elemDebug.ElemClickListener
import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.JianObjectSelectDialog
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.toolutils.utils.ContextUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.DebugLog
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.ForNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.IFNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.SuanNode
import cn.nr19.jian.token.VarNode
import cn.nr19.jian.token.WhenNode
import cn.nr19.jian_view.utils.JianViewUtils

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.n_2
import com.tugoubutu.liulanqi.R

import kotlin.jvm.internal.Ref

/**
 * 简脚视图组件  jian-view
 */
open
abstract
class JianTagViewGroup: ViewGroup {

    constructor(context: Context, attrs: AttributeSet?): super(context,attrs)

    /**
     * Called from dispatchTouchEvent only in the innermost JianTagViewGroup that took part in the
     * dispatch, because inner groups clear the flag on their ancestors first.
     */
    var dispatchTouchCallback: ((MotionEvent) -> Boolean)? = null

    /**
     * Node this group represents. getObjOrEmpty and the dirty check at the end of onMeasure read
     * it.
     */
    var OBJ : Node? = null
    var jianCtx:JianContext? = null

    private var moveView = false

    var init = false
    /**
     * Flipping this re-runs the layout through requestLayoutUpdate. toggleOpen is the only writer
     * in this class.
     */
    var open = false
        set(value) {
            field = value
            requestLayoutUpdate()
        }

    /**
     * Dirty flag. While false, onMeasure can return the cached size. It is set by
     * requestLayoutUpdate and createDataView and recomputed at the end of each full measure.
     */
    var data4UiIsUpdata = false

    /**
     * Receives nodes reported by the structural data views that createNodeView builds.
     */
    var upDataListenr: ((Node) -> Unit)? = null

    var uptime = 0L

    /**
     * One shared LeiNode passed to every child line, data view and select dialog of this group.
     */
    val cData = LeiNode()

    var textSize = 16f

    /**
     * Used as the starting top offset of the first row in onLayout. reset() sets it to 0.
     */
    var paddingTop2Bottom = DimenUtils.dp2px(3)
    /**
     * Subtracted from the measured width to get the widest a child may be. reset() sets it to 0.
     */
    var paddingLeft2Right = DimenUtils.dp2px(10)
    var marginNewLineLeft = DimenUtils.dp2px(30)
    var paddingTag = DimenUtils.dp2px(2)
    // 换行间隔距离
    var lineMargin = DimenUtils.dp2px(1)
    var enableParentWidth = true
    /**
     * Copied onto every JianNodeDataView created by createDataView.
     */
    var dataTypeWritable = true

    var paint = Paint()

    var paint2 = Paint()

    var mPath = Path()

    // onMeasure 布局对象
    val drawData = FlowLayoutData()

    /**
     * Delayed update messages for this group go through this handler, keyed by what_upui and
     * what_updatacallbak.
     */
    val mHandler = Handler(HandlerCallback(this))

    val what_upui = -520
    val what_updatacallbak = -521

    val sign = System.nanoTime()

    /**
     * Hint-colour modes for createEditView and createEditText. Any other value, such as 0, leaves
     * the hint colour unchanged. The mode is also stored on the view under R.id.mode.
     */
    val tipsModeRed = 1
    val tipsModeGreen = 2
    val tipsModeGrey = 3

    /**
     * Reset to true at the start of each dispatch. Nested groups set it to false on their
     * ancestors during the same dispatch.
     */
    var callbackDispatchTouch = true

    init {
        setBackgroundColor(k2_2.d(R.color.back))

        paint.color = k2_2.d(R.color.xian)
        paint.strokeWidth = 1f
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE

        paint2.color = k2_2.d(R.color.name)
        paint2.strokeWidth = 1f

        // Dash and gap are both 3dp, with a phase of 1px, for the stroke paint.
        val m = DimenUtils.dp2pxF(3F)
        val pp: PathEffect = DashPathEffect(floatArrayOf(m,m), 1F)
        paint.pathEffect = pp

        // Makes the group itself count as clickable, so its own touch handling reports touches as
        // consumed.
        isClickable = true
    }

    // ================ inner funs ====================

    fun applyNodeToView(view: View, node: Node?){
        // A non-null node replaces the view's R.id.eobj tag. With null, the node already tagged is
        // rendered again. Only a TextView gets text, from the node's HTML string.
        if (node != null){
            view.setTag(R.id.eobj,node)
        }

        val obj = view.getTag(R.id.eobj)

        if (obj is Node && view is TextView ){
            val text = obj.toHtmlStr()
            // Empty HTML clears the text without scheduling an update.
            if (text.isEmpty()){
                view.text = ""
            }else{
                val s = Html.fromHtml(text)
                // Schedules the update only when the parsed text differs from what is shown.
                if (view.text != s)scheduleUpdate()
                view.text = s
            }
        }
    }

    /**
     * Builds a tag whose tap opens a text-input dialog. A colour of 0 means the default name
     * colour. The result sets the text, goes to contentChangeCallback, resets the placeholder hint
     * and schedules an update.
     */
    fun createEditText(name: String, color: Int = k2_2.d(R.color.name), tips: String = "", mode: Int = 0, contentChangeCallback: (String) -> Unit, isAdd: Boolean = true): TextView {
        val tv = TextView(context)
        tv.textSize = textSize
        tv.setTextColor(
            if (color == 0){
                k2_2.d(R.color.name)
            }else{
                color
            }
        )
        tv.gravity = Gravity.CENTER_VERTICAL
        tv.minHeight = DimenUtils.dp2px(35)
        tv.hint = ""
        when(mode){
            //绿
            tipsModeGreen ->{
                tv.setHintTextColor(k2_2.d(R.color.kuanlv))
            }
            //灰
            tipsModeGrey ->{
                tv.setHintTextColor(k2_2.d(R.color.name))
            }
            //红色
            tipsModeRed->{
                tv.setHintTextColor(k2_2.d(R.color.red))
            }
        }
        tv.setTag(R.id.mode,mode)
        tv.setPadding(paddingTag,DimenUtils.dp2px(3),paddingTag,DimenUtils.dp2px(3))
        tv.text = name
        if (isAdd){
            addView(tv)
        }
        // With no name, the hint shows the tips padded with two spaces, or " [ *** ] " when tips
        // is empty.
        if (name.isEmpty())tv.hint = if (tips.isEmpty()) " [ *** ] " else "  $tips  "

        setClickHandler(tv){
            val applyInput: (String) -> Unit = { input ->
                tv.text = input
                contentChangeCallback(input)
                tv.hint = if (input.isEmpty()) (if (tips.isEmpty()) " [ *** ] " else "  $tips  ") else ""
            }
            DiaUtils.showEditView(tv){ text ->
                applyInput(text)
                scheduleUpdate()
            }
        }

        return tv
    }

    /**
     * Every addView overload triggers requestLayoutUpdate, so a new child always invalidates the
     * cached measure.
     */
    override fun addView(child: View?) {
        super.addView(child)
        requestLayoutUpdate()
    }

    /**
     * The tag is already added by createEditView. Tapping it toggles open.
     */
    fun addKeyView(name: String): TextView {
        val v = createEditView(name, JianViewUtils.colorKey)
        setClickHandler(v){
            toggleOpen()
        }
        return v
    }

    /**
     * Despite its name, this also adds the view, because createEditView defaults isAdd to true.
     */
    fun createTextView(name: String): TextView {
        return createEditView(name, JianViewUtils.colorKey)
    }

    /**
     * toggleOpen swaps the icon only when this button is child 0, so it must be added before any
     * other child.
     */
    fun addStateButton(){
        val bt = ImageView(context)
        bt.setImageResource(R.mipmap.zhankai)
        val m = DimenUtils.dp2px(6)
        bt.setPadding(m,m,m,m)
        addView(bt, DimenUtils.dp2px(25), DimenUtils.dp2px(35))
        setClickHandler(bt){
            toggleOpen()
        }
    }

    /**
     * Plain nodes become a coloured TextView whose tap opens the select dialog and retags the view
     * with the result. LayoutNode, IFNode, WhenNode and ForNode become a data view that reports to
     * upDataListenr. Neither branch adds the view itself: vIndex is passed only to
     * NodeTagAttachRunnable.
     */
    fun createNodeView(obj: Node,vIndex:Int):View{
        // One shared reference lets the click and long-click handlers and the attach runnable all
        // reach the same view.
        val view = Ref.ObjectRef<View>()
        if (obj !is LayoutNode && obj !is IFNode && obj !is WhenNode && obj !is ForNode){
            // Created with isAdd false and the red hint mode. Its text colour is then replaced by
            // a colour chosen from the node type.
            val tv = createEditView("", 0, "", tipsModeRed, false)
            view.element = tv
            tv.setTextColor(
                when (obj) {
                    is GFunNode -> k2_2.d(R.color.funName)
                    is VarNode -> k2_2.d(R.color.varName)
                    is JsNode -> k2_2.d(R.color.js)
                    is E2Node -> k2_2.d(R.color.tNum)
                    else -> JianViewUtils.colorKey
                }
            )
            (view.element as TextView).text = obj.toStr(0)
            (view.element as TextView).setTag(R.id.eobj, obj)
            setClickHandler(view.element){ v ->
                val tag = (view.element as TextView).getTag(R.id.eobj)
                showEditDataDialog(DimenUtils.getViewX(v), DimenUtils.getViewY(v), tag as? Node){
                    (view.element as TextView).setTag(R.id.eobj, it)
                    applyNodeToView(view.element, null)
                    requestLayoutUpdate()
                }
            }
            (view.element as TextView).setOnLongClickListener(NodeTagLongClickListener(0, this, view))
        }else{
            // add is false here as well, so the view is not attached by createDataView.
            view.element = createDataView(obj, false){
                upDataListenr?.invoke(it)
            }
        }
        ThreadUtils.b(NodeTagAttachRunnable(vIndex, this, view))
        return view.element
    }

    /**
     * A colour that differs from the default name colour also gets a 25dp minimum width. A colour
     * of 0 falls back to the default for text.
     */
    public fun createEditView(name: String,color:Int = k2_2.d(R.color.name),tips: String = "",mode:Int = 0,isAdd: Boolean = true): TextView{
        val tv = TextView(context)
        if (color != k2_2.d(R.color.name)){
            tv.minWidth = DimenUtils.dp2px(25)
        }
        tv.textSize = textSize
        tv.setTextColor(
            if (color == 0){
                k2_2.d(R.color.name)
            }else{
                color
            }
        )
        tv.gravity = Gravity.CENTER
        tv.minHeight = DimenUtils.dp2px(35)
        tv.hint = ""
        when(mode){
            //绿
            tipsModeGreen ->{
                tv.setHintTextColor(k2_2.d(R.color.kuanlv))
            }
            //灰
            tipsModeGrey ->{
                tv.setHintTextColor(k2_2.d(R.color.name))
            }
            //红色
            tipsModeRed->{
                tv.setHintTextColor(k2_2.d(R.color.red))
            }
        }
        tv.text = name

        if (name.isEmpty()){
            tv.hint = if (tips.isEmpty()) " [ *** ] " else "  $tips  "
        }else{
            tv.hint = ""
        }
        tv.setTag(R.id.mode,mode)

        // Registered after the initial text is set, so only later changes fire it. Each change,
        // including ones made in code such as applyNodeToView, updates the hint and schedules an
        // update.
        tv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.let {
                    tv.hint = if (it.isEmpty()) (if (tips.isEmpty()) " [ *** ] " else "  $tips  ") else ""
                    scheduleUpdate()
                }

            }

        })
        tv.setPadding(paddingTag,DimenUtils.dp2px(3),paddingTag,DimenUtils.dp2px(3))
        // Added with WRAP_CONTENT in both dimensions.
        if (isAdd) addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        return tv
    }

    fun addPlainText(text: String){
        // Added by createEditView, then its tag padding is removed.
        val v = createEditView(text)
        v.setPadding(0,0,0,0)
    }

    fun toggleOpen(){
        val b = getChildAt(0)
        // The open setter already requests the relayout. The rest only updates the state icon.
        this.open = !this.open

        if (b is ImageView ){
            b.setImageResource(
                if(this.open)
                    R.mipmap.shousuo
                else
                    R.mipmap.zhankai
            )
        }
    }

    fun addLine(stat: J2Node){
        val line = JRNodeLine(context)
        val ei = ExIf(ExIf.MODE_JIANVIEW, null, stat)
        // jianCtx must be set before this call, or the !! throws. The line asks for a relayout
        // whenever its content changes.
        line.bindData(ei, jianCtx!!,cData){
            requestLayoutUpdate()
        }
        addView(line)
    }

    fun createDataView(obj: Node, add: Boolean = true,callback: ((Node) -> Unit)? = null): JianNodeDataView {
        // Marks the group dirty so the next onMeasure does a full pass.
        data4UiIsUpdata = true
        val view = JianNodeDataView(context, null)
        view.dataTypeWritable = dataTypeWritable
        view.initData(obj, jianCtx!!, cData){
            // With no callback, a change just schedules this group's update.
            if (callback == null){
                scheduleUpdate()
            }else{
                callback(it)
            }
        }
        view.dispatchTouchCallback = dispatchTouchCallback
        if (add)
            addView(view)
        view.reset()
        return view
    }

    /**
     * Returns null for an out-of-range index and for children that are neither nested groups nor
     * node-tagged TextViews. Those other children are only logged. A nested group gives its OBJ,
     * or a new SuanNode when OBJ is null.
     */
    fun getNodeAt(index:Int):Node?{
        getChildAt(index)?.let { child ->
            if (child is JianTagViewGroup){
                return child.getObjOrEmpty()
            }else{
                if (child is TextView){
                    return child.getTag(R.id.eobj) as? Node
                }else{
                    DebugLog.d("jian-view,jiantagviewgroup:","obj content",child.javaClass)
                }
            }
        }

        return null
    }

    fun findChildIndex(view: View):Int{
        for (i in 0 until childCount){
            val v = getChildAt(i)
            if (v == view){
                return i
            }
        }

        // -1 means the view is not a direct child.
        return -1
    }

    /**
     * Returns the collected statement only for a JianERView, a JRIfxView, or a JRNodeLine whose
     * dataView is a JRIfxView. A negative index also gives null, since getChildAt returns null out
     * of range.
     */
    fun getLineStat(indexAt:Int): J2Node? {
        if (childCount > indexAt){
            val g = getChildAt(indexAt)
            if (g != null){
                when(g){
                    is JianERView ->{
                        val node = g.collectData()
                        return node
                    }
                    is JRNodeLine ->{

                        if (g.dataView is JRIfxView ){
                            return (g.dataView as JRIfxView).erView.collectData()
                        }
                    }

                    is JRIfxView ->{
                        return g.erView.collectData()
                    }
                    else ->{
                        DebugLog.d("jian-view,jiantagviewgroup:","content gstat",indexAt, OBJ?.javaClass,g.javaClass)
                    }
                }
            }

        }
        return null
    }

    abstract fun initData(obj: Node?,ctx: JianContext,cData:LeiNode,callback: ((Node) -> Unit)?)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Rows with height 0 are skipped: their children are not laid out and no lineMargin is
        // added. Example: left 10, leftMargin 4, width 50 places the child from 14 to 64, and the
        // next child starts at 64 plus rightMargin. topMargin shifts only that child.
        var top = paddingTop2Bottom
        drawData.lineHeights.forEachIndexed { index, lineHeight ->
            val childList = drawData.lines[index]
            var left = drawData.lineLefts[index]

            if (lineHeight != 0){
                for (child in childList) {
                    val child2Left = left + child.measuredWidth
                    val childLayoutParams = child.layoutParams as? MarginLayoutParams
                    val realChild2Left = left + (childLayoutParams?.leftMargin ?: 0)
                    val realChild2Right = child2Left + (childLayoutParams?.leftMargin ?: 0)
                    val realChild2Top = top + (childLayoutParams?.topMargin ?: 0)
                    child.layout(realChild2Left,realChild2Top,realChild2Right,realChild2Top + child.measuredHeight )

                    left = realChild2Right + (childLayoutParams?.rightMargin ?: 0)
                }

                top += lineHeight + lineMargin
            }

        }
    }


    /**
     * Full measure sequence: try the cached size, measure the children capped to the width, clear
     * drawData, let measureLines build rows, then decide whether to stay dirty.
     */
    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!data4UiIsUpdata){
            // Fast path: same width spec and child count, and a non-empty row layout with a
            // non-zero cached height. A cached width of 0 falls back to the default measure.
            if (
                drawData.widthSpec == widthMeasureSpec
                && drawData.childCount == childCount
                && drawData.cachedHeight != 0
                && drawData.lineHeights.size != 0 ){
                if (drawData.cachedWidth != 0){
                    setMeasuredDimension(drawData.cachedWidth, drawData.cachedHeight)
                }else{
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
                return
            }
        }

        // Once any rows exist, the cached size is reused even when dirty, whenever n_2.d returns
        // true for the hosting activity.
        if (drawData.lineHeights.size != 0){
            val ac = ContextUtils.getActivity(this)
            if (ac != null && n_2.d(ac)){
                if (drawData.cachedWidth != 0){
                    setMeasuredDimension(drawData.cachedWidth, drawData.cachedHeight)
                }else{
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
                return
            }
        }

        // Recorded for the next fast-path comparison.
        drawData.childCount = childCount
        drawData.widthSpec = widthMeasureSpec

        //获取最大宽度
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        //计算出最大的内容宽度
        val maxWidth = widthSize  - paddingLeft2Right
        // Hidden children keep their previous measurement. Example: a width of 400 with 10 padding
        // gives maxWidth 390. A child measuring 450 at WRAP_CONTENT gets its layout width
        // permanently set to 390 and is measured again. ImageViews are measured once with their
        // own params.
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: throw IndexOutOfBoundsException()
            if (child.visibility != View.VISIBLE){
                continue
            }
            if (child is TextView){
                child.maxWidth = maxWidth
            }
            if (child !is ImageView){
                child.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                if (child.measuredWidth <= maxWidth) {
                    continue
                }
                child.layoutParams.width = maxWidth
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
        }
        // Cleared so measureLines always builds rows from scratch.
        drawData.lines.clear()
        drawData.lineHeights.clear()
        drawData.lineLefts.clear()

        // A false result from measureLines falls back to ViewGroup's default measure.
        if (!measureLines(widthSize, widthMeasureSpec, heightMeasureSpec)){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        // Stays dirty only when the pass produced a 0×0 cached size despite having children and an
        // OBJ whose text is not blank, so the next measure retries instead of caching an empty
        // size.
        data4UiIsUpdata = if (drawData.cachedWidth == 0 && drawData.cachedHeight == 0 && childCount > 0){
            val text = this.OBJ?.toStr(0)
            !text?.trim().isNullOrEmpty()
        }else{
            false
        }

    }

    abstract fun measureLines(widthSize: Int, widthMeasureSpec: Int, heightMeasureSpec: Int):Boolean

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        callbackDispatchTouch = true
        // Children dispatch first, so an inner group clears this group's flag before the check
        // below.
        val b = super.dispatchTouchEvent(ev)
        var tar = parent
        while (tar is ViewGroup){
            if (tar is JianTagViewGroup){
                tar.callbackDispatchTouch = false
            }
            tar = tar.parent
        }

        if(callbackDispatchTouch && dispatchTouchCallback != null){
            dispatchTouchCallback?.invoke(ev)
        }
        return b
    }

    /**
     * Rebuilds children from a node. showEditDataDialogAt calls it after removeAllViews, with init
     * held false.
     */
    abstract fun applyData(obj: Node)

    // =======================  逻辑声明 ==================================================

    fun scheduleUpdate(){
        // Debounced: each call cancels the pending callback message and reposts it, so calls at 0,
        // 100 and 250 ms give one message about 300 ms after the last call.
        requestLayoutUpdate()
        val key = what_updatacallbak
        if(mHandler.hasMessages(key)){
            mHandler.removeMessages(key)
        }
        mHandler.sendEmptyMessageDelayed(key,300)
    }

    fun setMoveView(move: Boolean){
        // Recurses only into direct children that are groups. A group wrapped in another kind of
        // layout is not reached.
        for (child in this) {
            if (child is JianTagViewGroup){
                child.setMoveView(move)
            }
        }

        moveView = move
    }

    fun reset(){
        // Zeroes the paddings used by onMeasure for the width cap and by onLayout for the first
        // row's top.
        enableParentWidth = false
        paddingTop2Bottom = 0
        paddingLeft2Right = 0
    }

    fun setClickHandler(view: View, callback: (View) -> Unit){
        view.setOnClickListener(
            ElemClickListener(
                this,
                callback,
                view
            )
        )

        // Replaces any background the view had.
        view.setBackgroundResource(R.drawable.btn_jian)
    }

    // 长按
    fun setLongClickRecursive(view: View, callback: (View) -> Unit){
        // Depth-first over all descendants. Each one gets the same callback, and the parent's
        // listener is set after its children's.
        view.isClickable = true
        if(view is ViewGroup){
            for (index in 0 until view.childCount){
                view.getChildAt(index)?.let { setLongClickRecursive(it, callback) } ?: throw IndexOutOfBoundsException()
            }
        }

        view.setOnLongClickListener(
            TagLongClickListener(
                this,
                callback,
                view
            )
        )
    }

    fun showEditDataDialog(x: Float, y: Float,obj: Node?,callback: (Node) -> Unit){
        // Always opens the dialog in mode 2 and ignores the result's second value.
        JianObjectSelectDialog(context,JianViewUtils.barHeight,jianCtx!!).show(x, y,obj,cData,
            2){ r, _ ->
            callback(r)
        }
    }
    fun showEditDataDialogAt(btn: View, deflObj: Node,mode:Int, callback: ((Node) -> Unit)?){
        val fc = JianViewUtils.colorTStr
        // With no callback, the picked node replaces this whole group's content through applyData.
        JianObjectSelectDialog(context,JianViewUtils.barHeight,jianCtx!!).show(DimenUtils.getViewX(btn), DimenUtils.getViewY(btn),deflObj,cData,
            mode){ r, _ ->
            if (callback != null){
                callback(r)
            }else{
                removeAllViews()
                init = false
                applyData(r)
                init = true
            }

        }
    }

    // ============================ structure ===========================

    open fun getObjOrEmpty():Node{
        // The fallback is a new SuanNode on each call. It is not stored in OBJ.
        return OBJ ?: SuanNode()
    }

    //  ============================== tools ==============================
    fun requestLayoutUpdate(){
        // Marks this group dirty and posts the UI message 50 ms after the last call.
        data4UiIsUpdata = true
        val key = what_upui
        if(mHandler.hasMessages(key)){
            mHandler.removeMessages(key)
        }
        mHandler.sendEmptyMessageDelayed(key,50)

        // Propagation: a JRNodeLine parent is notified and the climb stops. A group parent is
        // updated recursively. A LinearLayout forwards to its parent only when that parent is a
        // group. Any other parent ends the climb.
        val pv = parent
        if(pv != null) {
            if (pv is JRNodeLine){
                pv.onContentChanged()
            }else{
                val t = if (pv is JianTagViewGroup){
                    pv
                }else{
                    if (pv !is LinearLayout){
                        return
                    }
                    pv.parent as? JianTagViewGroup ?: return
                }
                t.requestLayoutUpdate()
            }
        }
    }

    override fun addView(child: View?, index: Int) {
        super.addView(child, index)
        requestLayoutUpdate()
    }

    override fun addView(child: View?, width: Int, height: Int) {
        super.addView(child, width, height)
        requestLayoutUpdate()
    }

    override fun addView(child: View?, index: Int, params: LayoutParams?) {
        super.addView(child, index, params)
        requestLayoutUpdate()
    }

    override fun addView(child: View?, params: LayoutParams?) {
        super.addView(child, params)
        requestLayoutUpdate()
    }

    /**
     * Removal schedules both the relayout and the 300 ms callback message.
     */
    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        scheduleUpdate()
    }

}
