/*
 * Hosts a visual editor for layout code. loadLayout parses the code with Jian.parseView into a
 * view tree inside contentFrame, makes its edit views read-only and binds tap handlers that track
 * the selected view in curEditObj. layoutData turns the tree back into code through
 * buildLayoutCode, and showCodeEditor uses it to open mCoder, then reloads the result through
 * loadLayout. A floating attribute panel, attrView, lives in rootFrame; its saved size and
 * position are restored in init, and it is dragged and resized by gesture listeners that share Ref
 * holders. loadLayout must run before a code-editor result arrives, because the callback
 * dereferences parserLei with !!.
 */
package cn.obsavan.extend.studio.coder.layout

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.view.iterator

import cn.wellalix.widget.elemDebug.AddClickListener
import cn.obsavan.apps.conf.ConfigStore
import cn.obsavan.apps.data.AppData
import cn.obsavan.extend.studio.coder.CodeItem
import cn.obsavan.extend.studio.coder.ECodeEditView
import cn.obsavan.extend.studio.searchengine.ContextPopup
import cn.obsavan.extend.studio.searchengine.JianEditorUtils
import cn.obsavan.extend.studio.mk.MoveGestureListener
import cn.obsavan.extend.studio.mk.MoveTouchListener
import cn.obsavan.extend.studio.mk.TagItem
import cn.obsavan.extend.studio.utils.EdListJsonUtils
import cn.obsavan.extend.studio.utils.SelectDialogs
import cn.obsavan.ativitity.ActivityClickListener
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.TextClickListener
import cn.nr19.jian.Jian
import cn.nr19.jian.JianLogger
import cn.nr19.jian.JianSyntax
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianEdit2View
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianScrollView

import com.blankj.utilcode.util.r_2
import com.tugoubutu.liulanqi.R

import kotlin.jvm.internal.Ref

@SuppressLint("ViewConstructor")
class EvLayoutEditView(context: Context, data: JianEditorUtils.EngineData):FrameLayout(context),
    JianEditorUtils {
    /**
     * Supplies the id and path that krListener and getFilePath report.
     */
    override var fileData: JianEditorUtils.EngineData = data

    override fun refresh() {

    }

    override fun resolve(s: String) = JianEditorUtils.KrHostUtils.resolve(this,s)

    override fun getFilePath(): String {
        return fileData.path
    }

    override fun showInput(
        x: Float,
        y: Float,
        cb: (String) -> Unit
    ) {
        JianEditorUtils.KrHostUtils.showInput(x,y,this,cb)
    }

    /**
     * Set by loadLayout and reused when the code editor returns its result; it is null until the
     * first loadLayout call.
     */
    var parserLei: JianLei? = null

    /**
     * The logger last given to loadLayout, passed again when the code editor reloads the layout.
     */
    private var jianContext: JianLogger?=null

    /**
     * Code editor overlay, created in init and kept GONE until showCodeEditor shows it.
     */
    var mCoder: ECodeEditView

    /**
     * With the mask on, assigning the current value does nothing; otherwise the old view loses its
     * editor highlight and the new one gains it. With the mask off, the setter only stores the
     * value and leaves highlights alone.
     */
    var curEditObj: JianView? = null
        set(value) {
            if (showMask){
                if (value == field)return
                field?.setEditer2Sel(false)
                field = value
                field?.setEditer2Sel(true)
            }else{
                field = value
            }

        }

    /**
     * Toggled by btnMask; it decides whether taps toggle isSelected and whether the curEditObj
     * setter changes highlights.
     */
    var showMask = false

    /**
     * JianEditView loses cursor and focusability on itself, JianEdit2View on its inner mText, and
     * any other JianView is left unchanged.
     */
    fun setOnlyRead(e3v: JianView) {
        when(e3v){
            is JianEditView -> e3v.apply {
                setCursorVisible(false)
                // 设置不可获得焦点
                setFocusable(false)
                setFocusableInTouchMode(false)
            }
            is JianEdit2View -> e3v.mText.apply {
                setCursorVisible(false)
                // 设置不可获得焦点
                setFocusable(false)
                setFocusableInTouchMode(false)
            }
            else -> return

        }
    }

    /**
     * Depth-first walk; each JianView found is assigned to curEditObj in turn, so the last one
     * visited stays current. JianViews that are also groups are recursed into as well.
     */
    fun setChildrenReadOnly(group: ViewGroup?, ) {
        if (group == null)return
        for (i in group) {
            if (i is JianView){
                curEditObj = i
                setOnlyRead(i)
            }
            if (i is ViewGroup) {
                setChildrenReadOnly(i)
            }
        }
    }

    /**
     * downx and downy hold the coordinates of the most recent ACTION_DOWN, recorded in
     * dispatchTouchEvent.
     */
    var downx = 0f

    var downy = 0f

    /**
     * Holds the root of the parsed layout; loadLayout, layoutData and bindAll all work on its
     * children.
     */
    val contentFrame: RelativeLayout

    val rootFrame: FrameLayout

    /**
     * Floating attribute panel, added to rootFrame in init and kept INVISIBLE until its listener's
     * onShow runs.
     */
    val attrView = TagItem(context)

    /**
     * Bridges the panel's popups to this view: ids and paths come from fileData, relative paths
     * resolve against fileData.path, and inputs open through KrHostUtils or SelectDialogs.
     */
    var krListener: ContextPopup = object : ContextPopup {
        override fun getFileId():Long = fileData.id

        override fun getFilePath():String = fileData.path

        override fun resolvePath(path: String): String =EdListJsonUtils.resolvePath(path,fileData.path)

        override fun editCode(x: Float, y: Float, b: CodeItem, ret: (CodeItem) -> Unit) {
            SelectDialogs.editCode(b,x,y,ret,this@EvLayoutEditView)
        }

        override fun showTextInput(x: Float, y: Float, b: String, ret: (String) -> Unit) {
            JianEditorUtils.KrHostUtils.showTextInput(x,y,this@EvLayoutEditView,b,ret,true)
        }

        override fun showValueInput(x: Float, y: Float, def: String, ret: (String) -> Unit, numOnly: Boolean) {
            JianEditorUtils.KrHostUtils.showValueInput(x,y,this@EvLayoutEditView,def,ret,numOnly)
        }

        override fun editCodeInClass(b: CodeItem, def: LeiNode?, ret: (CodeItem) -> Unit) {
            TODO("Not yet implemented")
        }


    }


    init {
        // The layout must be inflated first because the findViewById lookups below search inside
        // it.
        addView(View.inflate(context, R.layout.qr_ev_layout_r,null))
        isClickable = true

        contentFrame = findViewById(R.id.frameContent)


        rootFrame = findViewById<FrameLayout>(R.id.rootFrame)

        mCoder = ECodeEditView(context)
        // Added after the inflated layout, so when visible it draws above it.
        addView(mCoder)
        mCoder.visibility = View.GONE



        findViewById<View>(R.id.btnMenu).setOnClickListener(AddClickListener(this, 4))
        findViewById<View>(R.id.btnMask).setOnClickListener {

            // When the mask turns off, showMask is already false, so the setter would only store
            // null; the explicit setEditer2Sel(false) clears the highlight first.
            showMask = !showMask
            (findViewById<View>(R.id.btnMask) as? ImageView)?.setImageResource(
                if (showMask) {
                    R.drawable.drawable_ev_icon_mask_open
                } else {
                    if (curEditObj!=null){
                        curEditObj!!.setEditer2Sel(false)
                        curEditObj = null
                    }

                    R.drawable.drawable_ev_icon_mask_close
                }
            )
        }

        findViewById<View>(R.id.btnCode).setOnClickListener {

            showCodeEditor()

        }



        // Sized to 0.8 of r_2.d() wide and 0.6 of the screen height; a saved size below replaces
        // this.
        rootFrame.addView(
            attrView,
            (r_2.d().times(0.8)).toInt(),
            (AppData.screenHeight * 0.6).toInt()
        )
        attrView.visibility = View.INVISIBLE
        TextClickListener(attrView, attrView)

        attrView.listener = object : TagItem.Listener {
            override fun onCurEditChanged(view: JianView) {
                // Routes through the curEditObj setter, so mask highlighting applies to selections
                // made from the panel too.
                curEditObj = view
            }

            override fun getContentFrame(): RelativeLayout {
                return this@EvLayoutEditView.contentFrame
            }

            override fun onShow() {
                attrView.visibility = View.VISIBLE
            }

            override fun getKrListener(): ContextPopup {
                return this@EvLayoutEditView.krListener
            }

            // Visits only direct JianView children of contentFrame; bindClickListeners handles the
            // deeper levels.
            override fun bindAll() {
                val contentRelativeLayout = contentFrame
                val childCount = contentRelativeLayout.childCount
                for (i in 0 until childCount) {
                    val childView = contentRelativeLayout.getChildAt(i)
                    if (childView is JianView) {
                        bindClickListeners(childView)
                    }
                }
            }
        }

        // Shared with the gesture and touch listeners below, which update them while dragging
        val w = Ref.IntRef()
        val h = Ref.IntRef()

        val parent = attrView.parent as ViewGroup
        // rmW and the 200 by 160 dp minimums below are handed to the move and resize listeners.
        val rmW = DpUtils.dp2px(25)

        val lastPosX = Ref.IntRef()
        val lastPosY = Ref.IntRef()

        val minW = Ref.IntRef()
        minW.element = DpUtils.dp2px(200)
        val minH = Ref.IntRef()
        minH.element = DpUtils.dp2px(160)

        val posY = Ref.FloatRef()
        val posX = Ref.FloatRef()

        // Restores the panel's saved position and clamps it into the parent. For example, parent
        // width 1000, w 400 and saved x 800 give x 600. The clamp to 0 runs last. An unmeasured
        // parent (width 0) leaves the saved position as it is.
        val kv = ConfigStore(attrView.configName)

        w.element = kv.getInt("evr_width")
        h.element = kv.getInt("evr_height")

        posX.element = kv.getInt("evr_x").toFloat()
        if (posX.element + w.element > parent.width && parent.width != 0) {
            posX.element = (parent.width - w.element).toFloat()
        }
        if (posX.element < 0) {
            posX.element = 0f
        }
        attrView.x = posX.element


        posY.element = kv.getInt("evr_y").toFloat()
        if (posY.element + h.element > parent.height && parent.height != 0) {
            posY.element = (parent.height - h.element).toFloat()
        }
        if (posY.element < 0) {
            posY.element = 0f
        }
        attrView.y = posY.element


        // The saved size is applied only when both values are nonzero, and it is shrunk so the
        // panel ends at the parent's edge. For example, parent width 1000, x 600 and w 500 give w
        // 400.
        if (w.element != 0 && h.element != 0) {
            if (w.element + posX.element > parent.width && parent.width != 0) {
                w.element = (parent.width - posX.element).toInt()
            }
            if (h.element + posY.element > parent.height && parent.height != 0) {
                h.element = (parent.height - posY.element).toInt()
            }
            attrView.layoutParams.width = w.element
            attrView.layoutParams.height = h.element
            parent.updateViewLayout(attrView, attrView.layoutParams)
        }


        // The resize detector and ResizeTouchListener share w and h, so a resize updates the
        // values the move listener uses.
        val mDetector = GestureDetector(
            attrView.context,
            cn.obsavan.extend.studio.mk.ResizeGestureListener(lastPosX,lastPosY,attrView,minW,minH,w,h,parent)
        )
        attrView.resizeHandle.setOnTouchListener(cn.obsavan.extend.studio.mk.ResizeTouchListener(attrView,mDetector,w,h))
        //获取边线并为其绑定拖拽操作
        val hasMove = Ref.BooleanRef()

        val mDetector2 = GestureDetector(
            attrView.context,
            MoveGestureListener(hasMove,attrView,parent,w,h,attrView.findViewById<ImageView>(R.id.btnEv2),posX,rmW,posY,minH,minW)
        )

        attrView.dragHandle.setOnTouchListener(MoveTouchListener(hasMove,attrView,mDetector2,posX,posY))


        val clickListener = ActivityClickListener(attrView, 4)
        attrView.floatButton.setOnClickListener(clickListener)


        //设定按钮坐标
        attrView.floatButton.setOnTouchListener(cn.obsavan.extend.studio.mk.ButtonTouchListener(hasMove,mDetector2))

    }


    /**
     * The current tree is turned into code and shown as a c_layout item. On return, the layout is
     * rebuilt with the stored parserLei and jianContext. NoOpMkListener gives the editor no
     * selector or input dialogs.
     */
    private fun showCodeEditor() {
        val code = layoutData
        mCoder.visibility = View.VISIBLE
        mCoder.show(CodeItem(ENode.c_layout, code), NoOpMkListener(), null) {
            loadLayout(it.code, parserLei!!, jianContext)
        }
    }



    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Records the press position, then always returns whatever normal dispatch returns.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            downx = ev.x
            downy = ev.y
        }
        return super.dispatchTouchEvent(ev)
    }
    /**
     * Replaces the whole layout: the frame is cleared and parser and logger are stored before
     * parsing. An empty string is replaced by a default layout string, which is loaded
     * recursively.
     */
    fun loadLayout(str: String,e3Data: JianLei,j: JianLogger?) {
        jianContext = j
        val currentLevel = contentFrame
        currentLevel.removeAllViews()
        parserLei = e3Data
        if (str.isEmpty()){
            loadLayout("线性面板.高度(-1).宽度(-1)",e3Data,j)
            return
        }
        // A null result leaves contentFrame empty, but the read-only pass and bindAll below still
        // run.
        val ob = Jian.parseView(str,e3Data, j,true)

        if (ob != null) {
            // The parsed object is cast to View here and to JianView below, so parseView must
            // return an object that is both.
            val n = ob as View

            n.setOnClickListener {
                when(it){
                    is JianEditView -> {
                        // With the mask on, a tap toggles isSelected. The previous selection is
                        // then unhighlighted, and the setter highlights the new one.
                        if (showMask) it.isSelected = !it.isSelected
                        curEditObj?.setEditer2Sel(false)
                        curEditObj = it
                    }
                    is JianEdit2View -> {
                        if (showMask)it.isSelected = !it.isSelected
                        curEditObj?.setEditer2Sel(false)
                        curEditObj = it
                    }
                    else -> {
                        curEditObj?.setEditer2Sel(false)
                        // A tapped view that is not a JianView clears the selection to null.
                        curEditObj = (it as? JianView)
                    }
                }
             }
            currentLevel.addView(n, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)

            (ob as JianView).apply {
                attrView.setRootView(this)
                this.刷新视图()
            }
        }
        setChildrenReadOnly(currentLevel)
        // bindClickListeners sets a fresh click listener on the root, replacing the one set above.
        attrView.listener.bindAll()

    }
    /**
     * Joins the code of each direct JianView child at nesting level 0; an empty frame gives an
     * empty string.
     */
    val layoutData: String
        get() {
            val currentLevel = contentFrame
            var result = ""
            for(i in 0 until currentLevel.childCount){
                val view = currentLevel.getChildAt(i)
                if (view is JianView){
                    val code = buildLayoutCode(0, view)
                    result += code
                }
            }
            return result
        }

    // Serializes a view and its child views as layout code, one line per view prefixed with ">" per nesting level
    private fun buildLayoutCode(level: Int, view: JianView): String {
        // Level 2, for example, gives the prefix "\n>>".
        var prefix = "\n"
        for (i in 0 until level) {
            prefix += ">"
        }
        var code = prefix + view.getTypeName()
        // Empty keys are skipped. Strings are quoted and escaped, other values use their string
        // form. For example, type T with a = "x" and b = 3 gives T.a("x").b(3).
        for (key in view.ev.attrs.keys) {
            if (key.isNotEmpty()) {
                val start = "$code.$key("
                val value = view.ev.attrs[key]
                val attr = if (value is String) {
                    start + "\"" + JianSyntax.escapeString(value) + "\""
                } else {
                    start + value
                }
                code = "$attr)"
            }
        }
        // Children of a JianView scroll view are read from its root, not from the scroll view
        // itself; this check must come before the general ViewGroup case.
        if (view is JianScrollView) {
            for (child in view.root) {
                if (child is JianView) {
                    code += buildLayoutCode(level + 1, child)
                }
            }
        } else if (view is ViewGroup) {
            for (child in view) {
                if (child is JianView) {
                    code += buildLayoutCode(level + 1, child)
                }
            }
        }
        return code
    }

    /**
     * Forwards the path to the attribute panel.
     */
    fun setPath(str: String) {
        attrView.setPath(str)
    }


    /**
     * Applies the same tap-selection rules as loadLayout to the view, then recurses into every
     * JianView inside a ViewGroup. Non-edit views are cast to JianView, which holds because only
     * JianViews get this listener.
     */
    fun bindClickListeners(view: JianView) {

        (view as View).setOnClickListener {
            when(it){
                is JianEditView -> {
                    if (showMask) it.isSelected = !it.isSelected
                    curEditObj?.setEditer2Sel(false)
                    curEditObj = it
                }
                is JianEdit2View -> {
                    if (showMask)it.isSelected = !it.isSelected
                    curEditObj?.setEditer2Sel(false)
                    curEditObj = it
                }
                else -> {
                    curEditObj?.setEditer2Sel(false)
                    curEditObj = it as JianView
                }
            }
        }
        if (view is ViewGroup) {
            for (i in view) {
                if (i is JianView) {
                    bindClickListeners(i)
                }
            }
        }
    }
}
