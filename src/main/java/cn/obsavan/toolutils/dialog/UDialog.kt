/*
 * Shows one reusable dialog window at given pixel offsets over an activity, dismissing it when a
 * touch lifts outside its bounds and moving it while the soft keyboard animates. show sets up the
 * window and installs the keyboard callback on its first call only. OutsideTouchDialog turns
 * touch-ups outside its bounds into onOutsideTouch, and it fires dismissListener before it
 * dismisses.
 */
package cn.obsavan.toolutils.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import cn.obsavan.apps.utils.installImeAnimation
import cn.obsavan.apps.utils.KeyboardUtils
import com.tugoubutu.liulanqi.R

class UDialog(private var activity: Activity){

    private var dialog:OutsideTouchDialog?=null

    init {
        val contentView: View = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
    }

    private var dimAmount:Float = 0.3f

    private var cancelOnTouchOutside:Boolean = true

    private var cancelable:Boolean = true


    fun dismiss(){
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }


    /**
     * Only the first call builds the dialog. Later calls reuse it, ignore v, width, height,
     * gravityRight and y, and only reapply cancelable before showing. v must be non-null on that
     * first call.
     */
    fun show(v:View?,width:Int,height:Int,gravityRight:Float,y:Float):OutsideTouchDialog{
        if(dialog == null){
            dialog = object : OutsideTouchDialog(activity, R.style.Theme_Light_Dialog){

                override fun onOutsideTouch() {
                    this@UDialog.dialog!!.dismiss()
                }
            }

            val window = dialog!!.window
            // A value of exactly -1 anchors the window to the top end, and any other value anchors
            // it to the top start. The same value also becomes the x offset, so 40.7f gives x 40.
            val att = if (gravityRight == -1f) Gravity.END or Gravity.TOP else Gravity.TOP or Gravity.START
            window!!.setGravity(att)
            window.decorView.setPadding(0, 0, 0, 0)
            val attributes = window.attributes.also {
                it.dimAmount = this.dimAmount
                it.width = width
                it.height = height
                it.x = gravityRight.toInt()
                it.y = y.toInt()
            }
            window.attributes = attributes

            dialog!!.setContentView(v!!)

            dialog!!.setCanceledOnTouchOutside(cancelOnTouchOutside)


            // A nonzero dr shifts y with a floor of 32 and reports hidden: y 100 with dr -120
            // gives -20, which is raised to 32. A zero dr restores the first y and reports visible
            // only once the keyboard is no longer shown.
            installImeAnimation(dialog!!, v, v.rootView, null, 0, false) { dr: Float ->
                if(dr != 0f){
                    attributes.y += dr.toInt()
                    if(attributes.y < 32){
                        attributes.y = 32
                    }

                    window.attributes = attributes

                    dialog?.visibilityListener?.invoke(false)
                }else{
                    if(!KeyboardUtils.isKeyboardShown(activity)){
                        attributes.y = y.toInt()
                        window.attributes = attributes

                        dialog?.visibilityListener?.invoke(true)
                    }

                }

            }
        }
        dialog!!.setCancelable(cancelable)

        // 显示窗口
        dialog!!.show()
        return dialog!!
    }

    abstract class OutsideTouchDialog (context: Context, themeResId: Int) : Dialog(context, themeResId) {

        /** 窗口消失监听 */
        var dismissListener: ((OutsideTouchDialog) -> Unit)? = null

        /** 可见性监听 */
        var visibilityListener: ((Boolean) -> Unit)? = null

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val viewConfiguration: ViewConfiguration = ViewConfiguration.get(context)
            val slop: Int = viewConfiguration.getScaledWindowTouchSlop()
            val x = event.x.toInt()
            val y = event.y.toInt()
            // Coordinates are relative to the window. With a decor width of 300 and a slop of 10,
            // x 315 counts as outside and x 305 does not.
            if (x < -slop || y < -slop || x > window!!.decorView.width + slop || y > window!!.decorView.height + slop) {
                // 如果当前触摸的位置超出了当前窗口的范围，就回调该方法
                if (event.action == MotionEvent.ACTION_UP) {
                    // 同时判断当前的动作是否是抬起的时候，如果不判断的话，会执行两次回调，甚至更多
                    onOutsideTouch()
                }
            }
            return super.onTouchEvent(event)
        }



        /**
         * 当 Window 外部被触摸，简化成这个事件
         */
        abstract fun onOutsideTouch()

        /**
         * The listener runs before the base dismissal.
         */
        override fun dismiss() {
            this.dismissListener?.invoke(this)
            super.dismiss()
        }

    }
}
