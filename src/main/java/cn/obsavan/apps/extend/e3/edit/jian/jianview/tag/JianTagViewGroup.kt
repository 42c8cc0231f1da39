/*
 * Provides a base ViewGroup that arranges text, image and nested tag views into wrapped lines and
 * lets the user edit the objects those views show. onMeasure measures each visible child and
 * narrows any that are too wide, then calls the subclass's measureTags, which fills lineViews,
 * lineHeights and lineLeft; onLayout places children from those three lists. Tag views come from
 * createTagView, addObjTag and addEditText, and tapping one opens an object-selection or text
 * dialog whose result rewrites the tag. Edits call postUpdateCallback, which queues a delayed
 * message on mHandler. listener and cData are shared with every dialog and child view, so listener
 * must be set before any of them is created.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.SpannedString
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.iterator

import com.tugoubutu.liulanqi.R

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.edit.jian.JianTagListener
import cn.obsavan.apps.extend.e3.edit.jian.KrJianObjSelDialogUtils
import cn.obsavan.apps.extend.e3.edit.jian.jianview.JianView
import cn.obsavan.apps.utils.KeyboardUtils
import cn.obsavan.apps.utils.AppColors
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.ViewPosition

import cn.obsavan.apps.extend.e3.eobj.SuperData

import cn.obsavan.apps.extend.e3.eobj.BlankItem
import cn.obsavan.apps.extend.e3.eobj.EgFun
import cn.obsavan.apps.extend.e3.eobj.EgVar
import cn.obsavan.apps.extend.e3.eobj.JianEmptyObj
import cn.obsavan.apps.extend.e3.eobj.JianListObj
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagData
import cn.obsavan.apps.extend.e3.eobj.JianTagHolder
import cn.obsavan.apps.extend.e3.eobj.JianTextObj

abstract class JianTagViewGroup(
    context: Context,
    attrs: AttributeSet?,
) : ViewGroup(context, attrs) {

    companion object {
        const val NONE = 0
    }

    var paint = Paint()
    var mPath = Path()

    init {
        setBackgroundColor(App.color(R.color.back))

        paint.color = App.color(R.color.xian)
        paint.strokeWidth = 1F
        paint.isAntiAlias = true //抗锯齿
        paint.style = Paint.Style.STROKE //设置空心
        val px3 = DpUtils.dpF(3F)

        // The interval array alternates on and off lengths, so dashes and gaps are both 3 dp, and
        // the last argument shifts the pattern by 1 px; the paint draws a 1 px anti-aliased dashed
        // outline in the xian colour.
        val effect = DashPathEffect(floatArrayOf(px3, px3), 1F)
        paint.pathEffect = effect

        // A clickable view consumes touches from its own onTouchEvent, so taps on empty space
        // inside the group stop here instead of reaching the parent.
        isClickable = true
    }

    var OBJ: JianObj2? = null


    var listener: JianTagListener?=null

    /**
     * The setter passes the value to each direct child that is also a JianTagViewGroup, and that
     * child's setter does the same, so the whole nested tree gets the value.
     */
    var moveView: Boolean = false
        set(value) {
            for (c in this) {
                if (c is JianTagViewGroup) {
                    c.moveView = value
                }
            }
            field = value
        }

    var widthMeasureSpec = 0
    var heightMeasureSpec = 0

    var measure2WidthSize = 0
    var measure2HeightSize = 0

    /**
     * Wall-clock time of the last full measure pass; the keyboard shortcut in onMeasure returns
     * before this is updated.
     */
    var uptime = 0L

    var open = false

    /**
     * Nested groups clear this during dispatchTouchEvent, so dispatchTouchCallback runs only in
     * the innermost group that received the event.
     */
    var callbackDispatchTouch = true

    /**
     * Passed to every selection dialog, content view and JianTag that this group creates.
     */
    val cData = SuperData()

    var onUpDataListenr:((obj: JianObj2)->Unit)?=null

    fun showObjSelDialog(xx:Float,yy:Float,h:JianObj2?,l:((obj: JianObj2)->Unit)) {
        // listener must be non-null here. The dialog gets mode 2 and the current object h, which
        // is null when adding, and only the chosen object is forwarded to l.
        KrJianObjSelDialogUtils(context, AppData.screenWidth, listener!!).show(xx, yy, h, cData, 2) { obj, _ ->
            l.invoke(obj)
        }
    }

    fun showChangeDataDialog(btn: View, deflObj: JianObj2, i: Int = 0, l: ((obj: JianObj2) -> Unit)?=null) {
        // Without l, the chosen object replaces every child. init is false while refreshData
        // rebuilds, so any UpdateCallback that runs during the rebuild does not notify
        // onUpDataListenr.
        KrJianObjSelDialogUtils(context, AppData.screenWidth, listener!!).show(ViewPosition.getX(btn),ViewPosition.getY(btn),deflObj, cData,i) { obj, _ ->
            if (l != null) l.invoke(obj)
            else {
                removeAllViews()
                init = false
                refreshData(obj)
                init = true
            }
        }
    }

    /**
     * Zeroes both paddings and turns off enableParentWidth.
     */
    fun resetPadding() {
        enableParentWidth = false
        paddingTop2Bottom=0
        paddingLeft2Right=0
    }

    var  enableParentWidth = true

    open fun getObjOrDefault(): JianObj2 {
        return OBJ ?: JianEmptyObj()
    }

    var textSize = 16F


    var paddingTop2Bottom = DpUtils.dp(3)
    var paddingLeft2Right=DpUtils.dp(10)
    var marginNewLineLeft = DpUtils.dp(30)

    var paddingTag = DpUtils.dp(3)
    var lineMargin = DpUtils.dp(1)

    /**
     * Returns null for a child that is not a JianTagViewGroup; otherwise returns that child's
     * object, or a JianEmptyObj when it has none.
     */
    fun getChildObj(i: Int): JianObj2? {
        val cView = getChildAt(i)
        if(cView !is JianTagViewGroup)
            return null
        return cView.getObjOrDefault()
    }

    abstract fun refreshData(obj: JianObj2)

    /**
     * Wraps the action in a TagClickListener (mode 1) and gives the view the tag button
     * background.
     */
    fun setClickAction(view: View, l: (v: View) -> Unit) {
        view.setOnClickListener (TagClickListener(this,l,view,1))
        view.setBackgroundResource(R.drawable.btn_jian)
    }


    var dataTypeEnableChange = true
    protected fun createContentView(
        obj: JianObj2,
        addToView: Boolean = true,
        l: ((obj: JianObj2) -> Unit)? = null
    ): JianTagContentView {

        // The content view copies dataTypeEnableChange and dispatchTouchCallback when it is
        // created, so later changes to either field here do not reach it.
        val contentV = JianTagContentView(context, null)
        contentV.dataTypeEnableChange = dataTypeEnableChange
        contentV.bindData(obj,listener!!,cData,onUpDataListenr)
        contentV.dispatchTouchCallback = dispatchTouchCallback


        if (addToView)
            addView(contentV)


        return contentV
    }

    inner class TagMenuCallback(
        private val view: TextView,
        private val xx: Float,
        private val yy: Float,
        private val targetView: View
    ) : (Int) -> Unit {
        override fun invoke(action: Int) {
            // index is the tapped view's position, or -1 when it is no longer a child. Action 0
            // inserts before it, 1 inserts after it, 2 rebinds targetView to a new object and 3
            // removes it.
            val index = indexOfView(view)
            when (action) {
                0 -> {
                    // Inserts at the tapped view's index, so the new object lands just before it.
                    // An index below 0 is clamped to 0.
                    var insertAt = index
                    if (insertAt <= 0) insertAt = 0
                    showAddObjDialog(xx,yy){obj->addObjTag(obj,insertAt) }
                }
                1 -> {
                    // index + 1 puts the new tag directly after the tapped one; for example,
                    // tapping the child at index 2 inserts at 3.
                    showAddObjDialog(xx,yy){obj->
                        addObjTag(obj,index + 1)
                    }
                    //INSERT_NEXT
                }
                2 -> {
                    showAddObjDialog(xx,yy){
                        bindObjText(targetView,it)
                    }
                    //UPDATE
                }
                3 -> {
                    removeViewAt(index)
                    // A group left empty gets a [+] button so an object can still be added.
                    if (childCount == 0) addAddTagButton(true)
                }
            }
        }
    }

    /**
     * Only three kinds of child return data: a JianView, a JianTag whose dataView is a
     * JianTagIfxView, and a JianTagIfxView itself. A JianTag with any other dataView returns null
     * without logging, other kinds are logged, and an i at or past childCount returns null.
     */
    fun getData(i: Int): JianTagData? {
        if(childCount > i) {
            val childAt = getChildAt(i) ?: return null
            if(childAt is JianView) return childAt.collectData()
            if(childAt is JianTag) {
                if(childAt.dataView is JianTagIfxView)
                    return (childAt.dataView as JianTagIfxView).viewStat.collectData()

            }else if(childAt is JianTagIfxView)
                return childAt.viewStat.collectData()
            else
                App.log("content gstat",i,this.OBJ?.javaClass)
        }
        return null
    }

    abstract fun bindData(obj: JianObj2?,listener: JianTagListener,superData: SuperData,l: ((obj: JianObj2) -> Unit)? = null)

    /**
     * A non-null obj replaces the object stored under R.id.eobj, while null just redraws the
     * stored one. A JianTextObj is shown as plain text from toText(0), and anything else as HTML
     * from toHtml(). An update is posted only when the new content differs from the current text;
     * an empty HTML string clears the text and returns without posting.
     */
    fun bindObjText(view: View, obj: JianObj2?) {
        if(obj != null) view.setTag(R.id.eobj,obj)
        val fObj = view.getTag(R.id.eobj)
        if(fObj is JianObj2 && view is TextView) {
            val contentTxt = if(fObj is JianTextObj) {
                val ncontent = SpannedString.valueOf(fObj.toText(0))
                if(view.text != ncontent) postUpdateCallback()
                ncontent
            } else {
                val cmd = fObj.toHtml()
                val ncontent = if(cmd.isEmpty()) {
                    view.text = ""
                    return
                }else Html.fromHtml(cmd)
                if(view.text != ncontent) postUpdateCallback()
                ncontent
            }
            view.text = contentTxt
        }
    }


    fun showAddObjDialog(xx:Float,yy:Float,l: ((obj: JianObj2)->Unit)) {
        showObjSelDialog(xx,yy,null,l)
    }


    /**
     * The [+] tag removes itself once an object is picked, and the new object tag is appended at
     * the end.
     */
    fun addAddTagButton(addToView: Boolean): View {
        val addTag = createTagView("[+]", AppColors.addButtonColor, "", 0,addToView)
        setClickAction(addTag) { v ->
            showAddObjDialog(ViewPosition.getX(v),ViewPosition.getY(v)) {obj ->
                addObjTag(obj)
                removeView(addTag)
            }
        }
        return addTag
    }

    /**
     * Wraps data in a JianTagHolder, binds it with the shared listener and cData, and appends the
     * new JianTag.
     */
    fun addJianTag(data: JianTagData): JianTag {
        val tag = JianTag(context, null, 2)
        val tagObj = JianTagHolder(0, null, data)
        tag.bind(tagObj, listener!!, cData, null)
        addView(tag)
        return tag
    }

    /**
     * A pos of -1 appends and any other value inserts at that index. The view is added only when
     * App.whenReady runs the block, so the returned view may not be a child yet. A tap reopens
     * selection with the stored object and redraws the text; a long press goes to
     * TagLongClickListener.
     */
    fun addObjTag(obj: JianObj2,pos:Int=-1): View {
        val view = createTagView("", 0, "", tipsModeRed, false)
        view.setTextColor(colorForObj(obj))
        view.text = obj.toText(0)
        view.setTag(R.id.eobj,obj)
        setClickAction(view) {v->
            val eobj = view.getTag(R.id.eobj)
            showObjSelDialog(ViewPosition.getX(v),ViewPosition.getY(v),eobj as? JianObj2) {obj->
                view.setTag(R.id.eobj,obj)
                bindObjText(view,null)
            }
        }
        view.setOnLongClickListener(TagLongClickListener(this,view))
        App.whenReady {
            if(pos==-1)
                addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            else
                addView(view,pos , FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            bindObjText(view,null)
            postInvalidate()
        }
        return view
    }

    /**
     * Unlike createTagView, the text is edited in a popup EditText. The popup's x is capped at a
     * third of the screen width and its y is raised by the status bar height. When the popup
     * closes, the text is copied back and passed to contentChangeCallback, the placeholder returns
     * if the text is empty, and an update is posted.
     */
    fun addEditText(
        name: String,
        color: Int = App.color(R.color.name),
        tips: String = "",
        mode: Int = 0,
        contentChangeCallback : (String) -> Unit,
        addToView: Boolean = true
    ): TextView {
        val view = TextView(context)
        view.textSize = textSize
        view.setTextColor(if(color==0) App.color(R.color.name) else color)
        view.gravity = Gravity.CENTER_VERTICAL
        view.minHeight = DpUtils.dp(35)
        view.hint = ""
        when (mode) {
            tipsModeGreen ->{ view.setHintTextColor(App.color(R.color.kuanlv)) }
            tipsModeGrey ->{ view.setHintTextColor(App.color(R.color.name)) }
            tipsModeRed ->{ view.setHintTextColor(App.color(R.color.red)) }

        }
        view.setTag(R.id.mode,mode)
        view.setPadding(paddingTag, DpUtils.dp(3), paddingTag, DpUtils.dp(3))

        view.text = name
        if (addToView) addView(view)
        // Empty text shows a placeholder hint: the padded tips, or " [ *** ] " when tips is empty.
        if (name.isEmpty()) view.hint = if(tips.isEmpty()) " [ *** ] " else "  ${tips}  "


        setClickAction(view) {
            val context = context

            val editTxt = EditText(context)
            editTxt.textSize = textSize
            editTxt.setText(view.text.toString())
            editTxt.setPadding(DpUtils.dp(6),DpUtils.dp(2),DpUtils.dp(6),DpUtils.dp(2))
            editTxt.setTextColor(view.textColors)
            editTxt.setBackgroundColor(App.color(R.color.back))
            editTxt.minHeight = DpUtils.dp(35)
            editTxt.minWidth = DpUtils.dp(60)
            var xl = ViewPosition.getX(it)
            // For example, on a 1080 px wide screen a tap at x 900 gives xl 360.
            if(xl > AppData.screenWidth / 3) xl = AppData.screenWidth / 3f
            val u = UDialog(App.callback!!)
                .showAtPosition(editTxt,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,xl,ViewPosition.getY(it)-AppData.statusBarHeight)
            KeyboardUtils.showKeyboard(editTxt)

                u.setOnCancelListener { _ ->
                    u.dismiss()

                }
                u.setOnDismissListener { _ ->
                    editTxt.isFocusable = false
                    editTxt.isFocusableInTouchMode = false
                    ViewCompat.getWindowInsetsController(editTxt)?.hide(WindowInsetsCompat.Type.ime())
                    val content = editTxt.text.toString()
                    view.text = content
                    contentChangeCallback(content)
                    val tips2 = if (content.isEmpty()) {
                        if(tips.isEmpty()) " [ *** ] " else "  ${tips}  "
                    } else ""
                    view.hint = tips2
                    postUpdateCallback()
                }

        }
        return view
    }

    private inner class HintTextWatcher(
        private val tips: String,
        private val view: TextView,
        private val group: JianTagViewGroup
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * Keeps the placeholder hint matched to whether the text is empty, and posts an update on
         * every change, including text set in code such as by bindObjText.
         */
        override fun afterTextChanged(s: Editable?) {
            s?.let {
                val tips2 = if (it.toString().isEmpty()) {
                    if(tips.isEmpty()) " [ *** ] " else "  ${tips}  "
                } else ""
                view.hint = tips2
                group.postUpdateCallback()
            }
        }

    }

    /**
     * A colour of 0 means the default name colour, and any colour other than the name colour also
     * sets a 25 dp minimum width. mode picks a red, green or grey hint colour and is stored under
     * R.id.mode; any other mode keeps the default hint colour.
     */
    fun createTagView(
        name: String,
        color: Int = App.color(R.color.name),
        tips: String = "",
        mode: Int = 0,
        addToView: Boolean = true
    ): TextView {
        val view = TextView(context)
        if(color!= App.color(R.color.name)) view.minWidth = DpUtils.dp(25)
        view.textSize = textSize
        view.setTextColor(if(color==0) App.color(R.color.name) else color)
        view.gravity = Gravity.CENTER
        view.minHeight = DpUtils.dp(35)
        view.hint = ""
        when (mode) {
            tipsModeGreen ->{ view.setHintTextColor(App.color(R.color.kuanlv)) }
            tipsModeGrey ->{ view.setHintTextColor(App.color(R.color.name)) }
            tipsModeRed ->{ view.setHintTextColor(App.color(R.color.red)) }
        }
        view.text = name
        if (name.isEmpty()) view.hint = if(tips.isEmpty()) " [ *** ] " else "  ${tips}  "
        else view.hint=""
        view.setTag(R.id.mode,mode)
        view.addTextChangedListener(HintTextWatcher(tips,view,this))
        view.setPadding(paddingTag, DpUtils.dp(3), paddingTag, DpUtils.dp(3))
        // -2 is WRAP_CONTENT for width and height. This overload does not go through the
        // single-argument addView override below, so no what_upui message is sent.
        if (addToView) addView(view, -2, -2)
        return view
    }


    /**
     * Reports the current object only once init is true and a listener is set.
     */
    inner class UpdateCallback: () -> Unit {
        override fun invoke() {
            if(init && onUpDataListenr != null) onUpDataListenr?.invoke(getObjOrDefault())
        }
    }


    fun addKeyButton(k: String): TextView {
        val ns = k
        val addTag = createTagView(ns, Color.parseColor("#0031B4"))
        setClickAction(addTag) {
            toggleOpen()
        }
        return addTag
    }

    fun addTextTag(k: String): TextView {
        val ns = k
        val addTag = createTagView(ns, AppColors.tagColor)
        return addTag
    }

    fun addStateBtn() {
        val view = ImageView(context)
        view.setImageResource(R.mipmap.zhankai)
        val padding = DpUtils.dp(6)
        view.setPadding(padding, padding, padding, padding)
        addView(view, DpUtils.dp(25), DpUtils.dp(35))
        setClickAction(view) {
            toggleOpen()
        }
    }

    /**
     * Child 0 must be an ImageView, as addStateBtn adds; otherwise the cast throws. The open flag
     * flips, the icon swaps, and requestLayout makes the next measure pass see the new state.
     */
    fun toggleOpen() {
        val firstc = getChildAt(0) as ImageView
        open = !open
        firstc.setImageResource(if(open) R.mipmap.shousuo else R.mipmap.zhankai)

        requestLayout()
    }

    var init = false

    /**
     * A JianListObj takes the colour of its last element, recursing through nested lists. A
     * BlankItem's colour depends on whether its type is "e2" or "js", and everything else gets the
     * tag colour.
     */
    fun colorForObj(obj: JianObj2): Int = when {
        obj is EgFun   -> AppColors.funColor
        obj is EgVar   -> AppColors.varColor
        obj is JianListObj -> colorForObj(obj.objs[obj.objs.size-1])
        obj is BlankItem && obj.type=="e2" -> { App.color(R.color.tNum) }
        obj is BlankItem && obj.type=="js" -> {AppColors.jsColor}
        else           -> AppColors.tagColor
    }

    /**
     * measureTags fills these on each full measure and onLayout reads them. Index i of all three
     * lists describes line i (its views, its height and its starting x), so the lists must stay
     * the same length.
     */
    var lineViews = ArrayList<ArrayList<View>>()
    var lineHeights = ArrayList<Int>()
    var lineLeft = ArrayList<Int>()

    val sign = System.nanoTime()
    val tipsModeRed = 1
    val tipsModeGreen = 2
    val tipsModeGrey = 3
    /**
     * Bound to the Looper of the thread that constructs the view; the messages it receives go to
     * TagHandlerCallback.
     */
    val mHandler = Handler(TagHandlerCallback(this))
    val what_upui=-520
    val what_updatacallbak=-521
    val what_measure=101

    /**
     * Removes any pending message before queuing a new one 300 ms later, so edits at 0, 100 and
     * 200 ms leave a single message due at 500 ms.
     */
    fun postUpdateCallback() {
            if (mHandler.hasMessages(what_updatacallbak))
                mHandler.removeMessages(what_updatacallbak)
            mHandler.sendEmptyMessageDelayed(
                what_updatacallbak,
                300L
            )
    }

    /**
     * Each call queues another what_upui message 300 ms later, and these messages are not merged.
     */
    override fun addView(child: View?) {
        super.addView(child)
        mHandler.sendEmptyMessageDelayed(what_upui,300L)
    }

    /**
     * This group sets its flag, lets children dispatch, then clears the flag on every ancestor
     * JianTagViewGroup. A nested child therefore clears this group's flag during
     * super.dispatchTouchEvent, so only the deepest group that got the event calls
     * dispatchTouchCallback. The result of the normal dispatch is returned either way.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        callbackDispatchTouch = true
        val b = super.dispatchTouchEvent(ev)
        var p = parent
        while (p is ViewGroup) {
            if(p is JianTagViewGroup) p.callbackDispatchTouch = false
            p = p.parent
        }
        if(callbackDispatchTouch) dispatchTouchCallback?.invoke(ev)
        return b
    }

    var dispatchTouchCallback: ((MotionEvent) -> Boolean)? = null

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When lines have already been computed and the soft keyboard is shown, the size and the
        // lists from the previous pass are kept and onLayout reuses them unchanged.
        if (lineHeights.size != 0 && KeyboardUtils.isKeyboardShown(App.callback!!)){
            setMeasuredDimension(measuredWidthAndState, measuredHeightAndState)
            return
        }
        // Saves the specs and time of this pass for later use.
        uptime = System.currentTimeMillis()
        this.widthMeasureSpec = widthMeasureSpec
        this.heightMeasureSpec = heightMeasureSpec

        val size = MeasureSpec.getSize(widthMeasureSpec)
        // For example, a 1000 px width with paddingLeft2Right of 30 px gives len 985.
        val len = size - paddingLeft2Right/2
        // Only VISIBLE children are measured. A non-ImageView is first measured at WRAP_CONTENT;
        // if it is wider than len, its width is fixed at len and it is measured again, and
        // otherwise it keeps the wrapped size. An ImageView is measured once with its own layout
        // params.
        for (c in this) if(c.visibility==View.VISIBLE) {
            if(c !is ImageView) {
                c.layoutParams.width = LayoutParams.WRAP_CONTENT
                measureChild(c, widthMeasureSpec, heightMeasureSpec)
                if (c.measuredWidth > len) {
                    c.layoutParams.width = len
                } else continue
            }
            measureChild(c, widthMeasureSpec, heightMeasureSpec)
        }else continue

        // Cleared so that measureTags builds the lines from scratch.
        lineViews.clear()
        lineHeights.clear()
        lineLeft.clear()

        // When measureTags returns false, the default ViewGroup measurement is used instead, and
        // the line lists stay as measureTags left them.
        if(!measureTags(size,widthMeasureSpec,heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
   }

    abstract fun measureTags(len:Int,widthMeasureSpec: Int, heightMeasureSpec: Int):Boolean

    /**
     * Returns the child's position by identity, or -1 when the view is not a child.
     */
    fun indexOfView(view: View): Int {
        val count = childCount
        if (count > 0) {
            for (i in 0 until count) {
                if (getChildAt(i) == view) return i
            }
        }
        return -1
    }

    /**
     * Every removal by index posts an update, including removals made through the tag menu.
     */
    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        postUpdateCallback()
    }

    /**
     * Lines stack down from paddingTop2Bottom. Each child starts at the previous child's right
     * edge plus its own left margin, and the next child starts after this child's right margin.
     * For example, with lineLeft 10 and widths 50 and 80 without margins, the children span 10 to
     * 60 and 60 to 140. The next line starts at top plus the line height plus lineMargin.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = paddingTop2Bottom
        for (i in 0 .. lineHeights.lastIndex) {//遍历所有行
            val lHeight = lineHeights[i]
            val lineViews = lineViews[i]
            var left = lineLeft[i]
            // A line of height 0 is skipped, so its views are not laid out and it takes no
            // vertical space.
            if(lHeight!=0) {
                for (j in 0 until lineViews.size) {//遍历每一行的子view
                    val child = lineViews[j]
                    val lc = child.measuredWidth + left + ((child.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0)
                    val tc = ((child.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + top
                    val tt = child.measuredHeight + tc
                    child.layout(left + ((child.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0), tc, lc, tt)
                    //下一个控件的左边距为前一个控件的左边距+宽
                    left = ((child.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0) + lc
                }
                top += lHeight + lineMargin
            }
        }
    }
}
