/*
 * Shows one editable item as a row: a notes line on top, and below it a content view laid over two
 * button bars. bind picks the content view by the item's type and fills the bars with buttons
 * whose taps go to itemClickListener. Touches on the content view and on both bars all go to one
 * touch listener, always with the content view as the target. Changes the content view reports
 * refresh the notes line and are passed on to the caller's callback. onMeasure and onLayout stack
 * the notes line above the row.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.edit.jian.JianTagListener
import cn.obsavan.apps.utils.KeyboardUtils
import cn.obsavan.utils.DpUtils
import com.blankj.utilcode.util.TouchUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.e3.eobj.SuperData
import cn.obsavan.apps.extend.e3.eobj.BlankItem
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianObjWrapper
import cn.obsavan.apps.extend.e3.eobj.JianTagHolder

class JianTag(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ViewGroup(context, null) {

    /**
     * Set by bind; onMeasure and onLayout dereference it with !!, so bind must run before the
     * first layout pass.
     */
    var dataView: JianTagViewGroup? = null
    /**
     * Shows the item's notes, with any error tips above them; updateNotes hides it when there is
     * nothing to show.
     */
    val ttNotes = TextView(context)

    val leftView = JianTagButtonBar(context)
    val rightView = JianTagButtonBar(context)

    var moveStata = 0
    var showToolVar = 0
    val touchListener: TouchUtils.OnTouchUtilsListener = JianTagTouchHandler(this)

    var itemClickListener: ItemClickListener? = null
    var moveX = 0f

    /**
     * Receives the bar buttons' actions; editNotes gets the current notes text and a callback to
     * hand back the edited text.
     */
    interface ItemClickListener {
        fun insertItem()
        fun moveUp()
        fun moveDown()
        fun delete()
        fun editNotes(text: String, listener: (String) -> Unit)
    }

    init {
        ttNotes.setTextColor(App.getColor(R.color.msg))
        ttNotes.setPadding(DpUtils.dp2px(10), DpUtils.dp2px(10), DpUtils.dp2px(10), 0)
        ttNotes.textSize = 16f
        setWillNotDraw(true)
    }

    /**
     * Compared in onMeasure with the content view's height; while it is non-zero, an open keyboard
     * freezes the measured size.
     */
    var curDataViewHeight = 0

    fun bind(obj: JianObj2, listener: JianTagListener, superdata: SuperData, upDataListenr: ((JianObj2) -> Unit)?) {
        // bind can run again on the same view, so old children, bar buttons and bar listeners are
        // cleared first.
        removeAllViews()
        leftView.removeAllViews()
        leftView.itemListener = null
        rightView.removeAllViews()
        rightView.itemListener = null
        when (obj) {
            is JianTagHolder -> {
                dataView = JianTagIfxView(context) {
                    itemClickListener?.delete()
                }
                // The holder with mode 0 (the rows alone) gets no move, insert or delete buttons.
                if (obj.mode != 0) {
                    // Button indices follow the addItem order below: 0 moves up, 1 moves down, 2
                    // inserts.
                    leftView.setup(App.getColor(R.color.bai), App.getColor(R.color.kuanlv)) {
                        when (it) {
                            0 -> itemClickListener?.moveUp()
                            1 -> itemClickListener?.moveDown()
                            2 -> itemClickListener?.insertItem()
                        }
                    }
                    leftView.addItem("上移")
                    leftView.addItem("下移")
                    leftView.addItem("插入")
                    rightView.setup(App.getColor(R.color.bai), App.getColor(R.color.red)) {
                        if (it == 0) itemClickListener?.delete()
                    }
                    rightView.addItem("删除")
                }
            }
            is JianObjWrapper -> {
                // A wrapper is bound as its inner item, and the recursive call does all the setup,
                // so this branch returns at once; with no inner item the row stays empty after the
                // clearing above.
                val inner = obj.obj

                if (inner != null) {
                    bind(inner, listener, superdata, upDataListenr)
                }
                return
            }
            else -> {
                dataView = JianTagContentView(context ,null)

                leftView.setup(App.getColor(R.color.bai), App.getColor(R.color.kuanlv)) {
                    when (it) {
                        0 -> itemClickListener?.moveUp()
                        1 -> itemClickListener?.moveDown()
                        2 -> itemClickListener?.insertItem()
                    }
                }
                leftView.addItem("上移")
                leftView.addItem("下移")
                leftView.addItem("插入")
                rightView.setup(App.getColor(R.color.bai), App.getColor(R.color.red)) {
                    when (it) {
                        0 -> {
                            // The callback stores the edited notes on the content view's item and
                            // shows them at once, hiding the line when they are empty.
                            itemClickListener?.editNotes(ttNotes.text.toString(), object : (String) -> Unit {
                                override fun invoke(notes: String) {
                                    dataView!!.OBJ?.changeNotes(notes)
                                    ttNotes.text = notes
                                    ttNotes.visibility = if (notes.isEmpty()) GONE else VISIBLE
                                }
                            })
                        }
                        1 -> itemClickListener?.delete()
                    }
                }
                rightView.addItem("注释")
                rightView.addItem("删除")
            }
        }
        addView(ttNotes)
        addView(leftView)
        addView(rightView)
        // Added last with width MATCH_PARENT (-1) and height WRAP_CONTENT (-2); as the last child
        // it draws over both bars, which onLayout puts in the same rows.
        addView(dataView, -1, -2)
        // Gestures from the content view and both bars reach the one touch listener with dataView
        // as the view, so a drag begun on a bar is handled like one on the content; UP and CANCEL
        // both end it, and other actions return false.
        dataView?.dispatchTouchCallback = {
            when(it.action){
                MotionEvent.ACTION_DOWN->{
                    touchListener.onUtilsDown(dataView, it)
                }
                MotionEvent.ACTION_UP->{
                    touchListener.onUtilsStop(dataView, it)
                }
                MotionEvent.ACTION_MOVE->{
                    touchListener.onUtilsMove(dataView, it)
                }
                MotionEvent.ACTION_CANCEL->{
                    touchListener.onUtilsStop(dataView, it)
                }
                else->{
                    false
                }
            }
        }
        leftView.setDispatchTouchCallback {
            when(it.action){
                MotionEvent.ACTION_DOWN->{
                    touchListener.onUtilsDown(dataView, it)
                }
                MotionEvent.ACTION_UP->{
                    touchListener.onUtilsStop(dataView, it)
                }
                MotionEvent.ACTION_MOVE->{
                    touchListener.onUtilsMove(dataView, it)
                }
                MotionEvent.ACTION_CANCEL->{
                    touchListener.onUtilsStop(dataView, it)
                }
                else->{
                    false
                }
            }
        }
        rightView.setDispatchTouchCallback {
            when(it.action){
                MotionEvent.ACTION_DOWN->{
                    touchListener.onUtilsDown(dataView, it)
                }
                MotionEvent.ACTION_UP->{
                    touchListener.onUtilsStop(dataView, it)
                }
                MotionEvent.ACTION_MOVE->{
                    touchListener.onUtilsMove(dataView, it)
                }
                MotionEvent.ACTION_CANCEL->{
                    touchListener.onUtilsStop(dataView, it)
                }
                else->{
                    false
                }
            }
        }
        // Taps on the notes line go to TagClickListener together with the bound item.
        ttNotes.setOnClickListener(TagClickListener(listener, obj, this, 0))
        // Each change the content view reports refreshes the notes line from the changed item,
        // then reaches the caller's callback if one was given.
        dataView!!.bindData(obj, listener, superdata, object : (JianObj2) -> Unit {
            override fun invoke(changed: JianObj2) {
                updateNotes(changed.getErrorTips(), changed.notes)
                upDataListenr?.invoke(changed)
            }
        })
        updateNotes(obj.getErrorTips(), obj.notes)
        postInvalidate()
    }

    fun getObj(): JianObj2{
        // Falls back to a new BlankItem when dataView is null or getObjOrDefault returns null.
        return dataView?.getObjOrDefault()?: BlankItem()
    }


    fun updateNotes(errortips: String?, notes: String) {
        // Posted to the UI thread because it changes ttNotes' text and visibility.
        App.runOnUi {
            var blank = false
            var t = notes
            // With error tips "bad" and notes "n", the HTML shows a red "! bad", a blank line,
            // then "n"; with null or empty tips the notes are shown as plain text.
            if (errortips != null) {
                if (errortips.isNotEmpty()) {
                    t = "! $errortips"
                    t = "<font color='#B00020'>$t</font>"
                    if (notes.isNotEmpty()) {
                        t = StringBuilder(t).append("<br><br>").append(notes).toString()
                    }
                }
            }
            ttNotes.text = if (errortips.isNullOrEmpty()) notes else Html.fromHtml(t)
            // t still equals notes unless there are error tips, so the line hides only when there
            // are neither tips nor notes.
            blank = t.isEmpty()
            if (blank)
                ttNotes.visibility = GONE
            else
                ttNotes.visibility = VISIBLE
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var barTop = 0
        // Notes take the full width at the top; the row starts below them only when they are
        // visible.
        ttNotes.layout(0, 0, r-l, ttNotes.measuredHeight);
        if (ttNotes.visibility == GONE)
            barTop += 0
        else
            barTop += ttNotes.measuredHeight

        leftView.layout(0, barTop, leftView.measuredWidth, barTop + leftView.measuredHeight)
        // The left bar sits at the left edge and the right bar at the right edge; the content view
        // spans the full width over both.
        rightView.layout(r-l-rightView.measuredWidth, barTop, r-l, barTop + rightView.measuredHeight)
        dataView!!.layout(0, barTop, r-l, barTop + dataView!!.measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Once a height has been recorded, an open keyboard keeps the previous measured size and
        // no child is measured again.
        if (curDataViewHeight != 0) {
            val call = App.getCurrentActivity()
            if (call != null && KeyboardUtils.isKeyboardShown(call)) {
                setMeasuredDimension(measuredWidthAndState, measuredHeightAndState)
                return
            }
        }
        measureChild(dataView, widthMeasureSpec, heightMeasureSpec)
        // The bars take the content view's height so their buttons fill the row; they are measured
        // again only when that height differs from curDataViewHeight.
        if (curDataViewHeight != dataView!!.measuredHeight) {
            leftView.layoutParams.height = dataView!!.measuredHeight
            rightView.layoutParams.height = dataView!!.measuredHeight
            measureChild(leftView, widthMeasureSpec, heightMeasureSpec)
            measureChild(rightView, widthMeasureSpec, heightMeasureSpec)
        }
        if (ttNotes.visibility == View.GONE) {
            setMeasuredDimension(width, dataView!!.measuredHeight)
        } else {
            measureChild(ttNotes, widthMeasureSpec, heightMeasureSpec)
            setMeasuredDimension(width, dataView!!.measuredHeight + ttNotes.measuredHeight)
        }
        // Width is the spec size whatever the mode; height is the content height plus the notes
        // height when the notes are visible, so 120 px of content and 48 px of notes give 168.
        setMeasuredDimension(width, dataView!!.measuredHeight + if (ttNotes.visibility == GONE) 0 else ttNotes.measuredHeight)
    }

}
