/*
 * EvLayoutView is a layout editor. loadLayout evaluates layout script text into contentFrame, and
 * serializeView and getLayoutData turn the view tree back into that script. Tapping a view selects
 * it as curEditObj for the draggable attribute panel. showCodeEditor opens mCoder on the
 * serialized text, and its result goes back through loadLayout. That step needs e3Data, which only
 * an earlier loadLayout sets. The init block restores the panel's stored position and size, then
 * wires resize and drag gesture detectors to Ref holders that they share with their touch
 * listeners.
 */
package cn.obsavan.apps.extend.evlayout

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.core.view.forEach
import app.list.ClickHandler
import app.list.TouchRouter
import cn.obsavan.apps.conf.PrefsStore
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.e3.e3v.EvCodeEditView
import cn.obsavan.apps.extend.e3.e3v.EvEdit2View
import cn.obsavan.apps.extend.e3.e3v.EvEditView
import cn.obsavan.apps.extend.e3.e3v.EvScrollView
import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.ECodeEditView
import cn.obsavan.apps.extend.kr.editor.EditorActionClick
import cn.obsavan.apps.extend.kr.editor.EditorToggleClick
import cn.obsavan.apps.extend.kr.editor.ViewClickDispatcher
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.EditSelectClickListener
import cn.obsavan.apps.extend.utils.E3FunEditUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.DragHelper
import com.blankj.utilcode.util.ScreenUtils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref
import cn.obsavan.apps.extend.mk.ClassAttr

@SuppressLint("ViewConstructor")
class EvLayoutView(context:Context,c: KR.FileData) : FrameLayout(context),
    KR {
    /**
     * Supplies the default path and the TabPage id and title.
     */
    override var fileData: KR.FileData = c
    val contentFrame: RelativeLayout
    val rootFrame: FrameLayout
    val attrView: AttrPanel
    /** The attribute panel's listener; a tap on a view of the layout reports the view through it. */
    val editListener: AttrPanel.AttrPanelListener
        get() = attrView.listener

    lateinit var krListener: TabPage
    /**
     * With showMask on, a change moves the highlight from the old view to the new one. Reassigning
     * the same view returns early, so the highlight is not toggled off. With showMask off, only
     * the reference changes.
     */
    var curEditObj: E3V? = null
        set(v) {
            if(showMask) {
                if(v == field) return
                field?.setEditer2Sel(false)
                field = v
                field?.setEditer2Sel(true)
            } else {
                field = v
            }
        }
    /**
     * Read by the curEditObj setter; while false, selection changes set no highlight.
     */
    var showMask = false
    /**
     * Scope from the latest loadLayout; showCodeEditor's callback dereferences it with !!.
     */
    var e3Data: LocalScope? = null

    /**
     * Code editor overlay, added hidden in init and shown by showCodeEditor.
     */
    lateinit var mCoder : ECodeEditView

    init {
        // The layout is added to this view first, so the findViewById calls below can resolve
        // frameContent and rootFrame.
        addView(inflate(context,R.layout.qr_ev_layout_r,null))
        contentFrame = findViewById(R.id.frameContent)
        rootFrame = findViewById(R.id.rootFrame)
        attrView = AttrPanel(context)
        // Routes path resolving, file and source pickers and the editor menu back to this view;
        // showItemMenu does nothing.
        krListener = object : TabPage() {
            override fun resolveUrl(url: String): String {
                return this@EvLayoutView.toRelativePath(url)
            }

            override fun getId(): Long = fileData.storageId
            override fun getTitle(): String = fileData.fullPath

            override fun showMenuWithFlag(
                x: Float,
                y: Float,
                value: String,
                isFolder: Boolean,
                back: (String) -> Unit
            ) {
                this@EvLayoutView.pickFile(x, y, value, isFolder, back)
            }

            override fun showSelectMenu(
                x: Float, y: Float, isFunMode: Boolean, defaultValue: String,
                l: (String) -> Unit
            ) {
                this@EvLayoutView.chooseSource(x, y, isFunMode, defaultValue, l)
            }

            override fun showEditorMenu(
                x: Float,
                y: Float,
                data: CodeEditResult,
                l: (CodeEditResult) -> Unit
            ) {
                E3FunEditUtils.showEditMenu(x,y,this@EvLayoutView,data,l)
            }

            override fun showItemMenu(
                def: CodeEditResult,
                attr: ClassAttr?,
                callback: (CodeEditResult) -> Unit
            ) {

            }
        }

        mCoder = ECodeEditView(context)
        addView(mCoder)
        mCoder.visibility = GONE

        // Each button gets a listener built with this view and a numeric mode.
        findViewById<View>(R.id.btnMenu).setOnClickListener(EditorToggleClick(this, 1))
        findViewById<View>(R.id.btnMask).setOnClickListener(ClickHandler(this, 3))
        findViewById<View>(R.id.btnCode).setOnClickListener(ViewClickDispatcher(this, 2))


        // The panel is 80% of the screen width and 60% of the screen height tall. For example, 1080
        // and 2340 give 864 by 1404.
        val size = (ScreenUtils.getScreenWidth() * 0.8).toInt()
        rootFrame.addView(attrView,size,(AppData.screenHeight * 0.60).toInt())
        // Kept invisible until the listener's showAttrView makes it visible.
        attrView.visibility = View.INVISIBLE
        DragHelper(attrView,attrView)

        // This is the panel's bridge back to the layout: selectEditor sets curEditObj, and
        // contentView exposes contentFrame.
        attrView.listener = object : AttrPanel.AttrPanelListener {
            override fun selectEditor(v: E3V) {
                this@EvLayoutView.curEditObj = v
            }

            override fun contentView(): ViewGroup {
                return contentFrame
            }

            override fun showAttrView() {
                attrView.visibility = View.VISIBLE
            }

            override fun tabListener(): TabPage {
                return krListener
            }

            // Visits only the direct children of contentFrame; bindClickListeners does the
            // recursion.
            override fun refreshEditors() {
                    fun bindListener(v: View){
                        if (v is E3V) {
                            bindClickListeners(v)
                        }
                    }
                contentFrame.forEach {
                    bindListener(it)
                }
            }
        }

        val panel = attrView
        // The panel's parent, rootFrame. Inside run, width and height are its size, and they are 0
        // until it has been laid out, which is why the clamps below test for 0.
        val group = panel.parent as ViewGroup
        group.run {
            val dragStartX = DimenUtils.dp(25)
            // Ref holders are shared by the gesture listeners and touch listeners, so a value one
            // of them changes is seen by the others. ResizeTouchListener persists the saved size
            // from them.
            val startX = Ref.IntRef()
            val startY = Ref.IntRef()
            val maxWidth = Ref.IntRef()
            // Initial values of 200dp and 160dp go to both the resize and drag listeners.
            maxWidth.element = DimenUtils.dp(200)
            val maxHeight = Ref.IntRef()
            maxHeight.element = DimenUtils.dp(160)
            val saveWidth = Ref.IntRef()
            val saveHeight = Ref.IntRef()
            val saveLeft = Ref.FloatRef()
            val saveTop = Ref.FloatRef()

            // Restore the stored panel position and size
            val prefsName = panel.prefsName
            // Uses the same preferences name that ResizeTouchListener writes evr_width and
            // evr_height into.
            val mData = PrefsStore(prefsName)
            // A stored 0 means no saved size.
            saveWidth.element = mData.getInt("evr_width", 0)
            saveHeight.element = mData.getInt("evr_height", 0)

            saveLeft.element = mData.getInt("evr_x", 0).toFloat()
            // Keeps the right edge inside the group. With width 1000, saved width 400 and x 700, x
            // becomes 600. A panel wider than the group goes negative and is then set to 0. With
            // width 0, the saved x is kept.
            if (saveLeft.element + saveWidth.element > width && width != 0) {
                saveLeft.element = (width - saveWidth.element).toFloat()
            }
            if (saveLeft.element < 0f) {
                saveLeft.element = 0f
            }
            panel.x = saveLeft.element

            saveTop.element = mData.getInt("evr_y", 0).toFloat()
            // Same clamp for the top edge: with height 800, saved height 300 and y 600, y becomes
            // 500.
            if (saveTop.element + saveHeight.element > height && height != 0) {
                saveTop.element = (height - saveHeight.element).toFloat()
            }
            if (saveTop.element < 0f) {
                saveTop.element = 0f
            }
            panel.y = saveTop.element

            // The size is applied only when both stored dimensions are nonzero, and it is trimmed
            // to fit from the clamped position. With width 1000 and a saved width of 1200, left
            // clamps to -200 and then 0, and the width trims to 1000.
            if (saveWidth.element != 0 && saveHeight.element != 0) {
                if (saveWidth.element + saveLeft.element > width && width != 0) {
                    saveWidth.element = (width - saveLeft.element).toInt()
                }
                if (saveTop.element + saveHeight.element > height && height != 0) {
                    saveHeight.element = (height - saveTop.element).toInt()
                }
                panel.layoutParams.width = saveWidth.element
                panel.layoutParams.height = saveHeight.element
                updateViewLayout(panel, panel.layoutParams)
            }
            // Create gesture detector for resizing
            val resizeGestureDetector = GestureDetector(
                panel.context,
                EvResizeGestureListener(
                    startX,
                    startY,
                    panel,
                    maxWidth,
                    maxHeight,
                    saveWidth,
                    saveHeight,
                    this
                )
            )

            // ResizeTouchListener persists the size on release and passes every event to the
            // resize detector.
            panel.resizeHandle.setOnTouchListener(ResizeTouchListener(panel, resizeGestureDetector, saveWidth, saveHeight))

            // Drag state shared by the drag gesture listener, the drag handle listener and the
            // dragButton router.
            val dragging = Ref.BooleanRef()
            val btnEv2 = panel.findViewById<ImageView>(R.id.btnEv2)
            // Create gesture detector for dragging
            val dragGestureDetector = GestureDetector(
                panel.context,
                EvDragGestureListener(
                    dragging,
                    panel,
                    this,
                    saveWidth,
                    saveHeight,
                    btnEv2,
                    saveLeft,
                    dragStartX,
                    saveTop,
                    maxHeight,
                    maxWidth
                )
            )

            panel.dragHandle.setOnTouchListener(EvDragTouchListener(dragging, panel, dragGestureDetector, saveLeft, saveTop))

            panel.dragButton.setOnClickListener(EditorActionClick(panel, 3))

            // dragButton has both a click listener and a TouchRouter that feeds the same drag
            // detector.
            panel.dragButton.setOnTouchListener(TouchRouter(dragging, dragGestureDetector, 1))
        }
    }

    fun showCodeEditor(view: View){
        // Serializes the current tree, so edits made through the panel show up in the code.
        val mCodeStr = getLayoutData()
        mCoder.apply {
            visibility = VISIBLE
            // Saving replaces the whole layout via loadLayout. This requires an earlier
            // loadLayout, because e3Data!! throws while it is null.
            setCodeContent(CodeEditResult(13,mCodeStr),null,EvLayoutListener()) { loadLayout(it.code, e3Data!!) }
        }
    }

    override fun getDefaultPath(): String {
        return fileData.fullPath
    }

    /**
     * Emits a newline, one '>' per depth, the type name, then .key(value) for every non-empty key,
     * with String values in double quotes and their backslashes and quotes escaped. It then
     * recurses into child E3V views. For example, type T at depth 1 with k="a" and n=5 gives
     * "\n>T.k(\"a\").n(5)".
     */
    fun serializeView(depth: Int, v: E3V): String {
        var str = "\n"
        for (index in 0 until depth){
            str += '>'
        }
        str += v.typeName
        // A null attrs map writes no keys.
        v.ev.attrs?.forEach { (y, obj) ->
            if(y.isNotEmpty()) {
                if (obj is String) {
                    str += ".$y(\"${obj.replace("\\", "\\\\").replace("\"", "\\\"")}\")"
                } else {
                    str += ".$y($obj)"
                }
            }
        }

        // For an EvScrollView, the nested views are read from its root.
        if (v is EvScrollView) {
            v.root.children.forEach {
                if(it is E3V)
                    str += serializeView(depth + 1, it)
            }
        } else if (v is ViewGroup) {
            v.children.forEach {
                if(it is E3V)
                    str += serializeView(depth + 1, it)
            }
        }

        return str
    }

    fun loadLayout(str: String, e3Data: LocalScope) {
        // Every call rebuilds from scratch; the old views are discarded.
        contentFrame.removeAllViews()
        this.e3Data = e3Data
        // Empty input is replaced by a fixed non-empty default script, so the recursion runs only
        // once.
        if (str.isEmpty()) {
            loadLayout("线性面板.高度(-1).宽度(-1)",e3Data)
            return
        }
        val visitor = EvalVisitor(e3Data, false)
        visitor.useDatas = true
        // The text is wrapped in the layout tag assignment before evaluation, so the input holds
        // only the body.
        val view = visitor.loadViewFromString("界面=<布局>${str}</布局>")
        // A null result leaves contentFrame empty, but the steps below still run.
        if (view != null) {
            (view as View).setOnClickListener(SwitchClickListener(this, 0))
            contentFrame.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            attrView.bindRoot(view)
            view.upViewData(true)
        }
        // setupEditViews runs before refreshEditors. If the root is an E3V, bindClickListeners
        // then replaces the root's SwitchClickListener with EditSelectClickListener.
        setupEditViews(contentFrame)
        attrView.listener.refreshEditors()
    }

    override fun toAbsolutePath(url: String): String {
        return super.toAbsolutePath(url)
    }

    override fun reset() {

    }

    override fun pickFile(x: Float, y: Float, back: (String) -> Unit) {
        super.pickFile(x, y, back)
    }

    var downx = 0f
    var downy = 0f
    /**
     * Records where the latest press started, before any child sees it; the event is always passed
     * on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            downx = ev.x
            downy = ev.y
        }
        return super.dispatchTouchEvent(ev)
    }

    // 递归设置布局中所有的编辑视图为只读
    fun setupEditViews(parent: ViewGroup?) {
            // Also assigns curEditObj to each E3V in depth-first order, so afterwards it holds the
            // last one visited. It recurses into every ViewGroup, including those that are not
            // E3V.
            parent?.children?.forEach {
                if (it is E3V) {
                    curEditObj = it
                    setOnlyRead(it)
                }
                if (it is ViewGroup) {
                    // 递归处理子布局
                    setupEditViews(it)
                }
            }

    }

    /**
     * Sets an EditSelectClickListener with mode 1 on v and its E3V descendants.
     */
    fun bindClickListeners(v:E3V){
        (v as View).setOnClickListener(EditSelectClickListener(this,v,1))
        // Descent continues only through E3V children, so a non-E3V group stops it.
        if (v is ViewGroup) {
            //遍历子视图
            v.children.forEach {
                if (it is E3V) {
                    bindClickListeners(it)
                }
            }
        }
    }
    /**
     * Each top-level E3V is serialized at depth 0. The result starts with a newline, or is empty
     * when the frame holds no E3V.
     */
    fun getLayoutData():String{
        var rst = ""
        contentFrame.children.forEach {
            if(it is E3V)
                rst += serializeView(0,it)
        }
        return rst
    }

    fun setPath(s: String) {
        attrView.setPath(s)
    }

    /**
     * 设置为不可编辑。
     */
    fun setOnlyRead(editView: E3V) {
        // Code editors use setReadOnly. Plain edit views lose their cursor and focus, and
        // EvEdit2View applies this to its inner mText.
        when (editView) {
            is EvCodeEditView -> {
                editView.setReadOnly(true)
            }
            is EvEditView -> {
                editView.isCursorVisible = false
                editView.isFocusable = false
                editView.isFocusableInTouchMode = false
            }
            is EvEdit2View -> {
                editView.mText.isCursorVisible = false
                editView.mText.isFocusable = false
                editView.mText.isFocusableInTouchMode = false
            }
            else -> {
                // Other view types are left unchanged.
                return
            }
        }
    }
}
