package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.utils.DpUtils

/**
 * The row of buttons a JianTag shows beside its data view when the row is swiped (上移, 下移, 插入 on
 * the left; 注释, 删除 on the right). Buttons report their index in the order they were added.
 */
class JianTagButtonBar(context: Context) : LinearLayout(context) {

    var itemListener: ((Int) -> Unit)? = null

    var textColor = 0

    @set:JvmName("dispatchTouchCallbackSet")
    var dispatchTouchCallback: ((MotionEvent) -> Boolean)? = null

    init {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    fun setup(textColor: Int, backColor: Int, listener: (Int) -> Unit) {
        this.textColor = textColor
        setBackgroundColor(backColor)
        itemListener = listener
    }

    fun addItem(name: String) {
        val index = childCount
        val tv = TextView(context)
        tv.text = name
        tv.setTextColor(textColor)
        tv.textSize = 14f
        tv.gravity = Gravity.CENTER
        tv.setPadding(DpUtils.dp(10), 0, DpUtils.dp(10), 0)
        tv.setOnClickListener { itemListener?.invoke(index) }
        addView(tv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setDispatchTouchCallback(callback: (MotionEvent) -> Boolean) {
        dispatchTouchCallback = callback
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val b = super.dispatchTouchEvent(ev)
        dispatchTouchCallback?.invoke(ev)
        return b
    }
}
