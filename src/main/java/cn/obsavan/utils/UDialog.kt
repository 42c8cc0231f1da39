/*
 * Wraps a single Dialog for an Activity. Whichever show method runs first creates it, and both
 * methods then reuse it, so the window layout and content set at creation stay as they were on
 * later calls. Only cancelable, and in showWithGravity the outside-touch flag, are applied again
 * on each call. showWithGravity makes a full-width dialog at a gravity, while showAtPosition makes
 * a sized dialog at screen coordinates that moves with the soft keyboard. TouchDismissDialog
 * detects taps beyond its window and lets each subclass decide what an outside tap does.
 */
package cn.obsavan.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager

import cn.obsavan.apps.utils.installImeAnimation
import cn.obsavan.apps.utils.KeyboardUtils

import com.tugoubutu.liulanqi.R

class UDialog(var activity: Activity) {
    /**
     * Null until the first show call, then reused, and still kept after dismissDialog.
     */
    var dialog: TouchDismissDialog? = null
        private set
    var cancelable = true

    /**
     * Read only when the dialog is first created, so a later change does not affect an existing
     * window.
     */
    var dimAmount = 0.3f
    var cancelOnOutsideTouch = true

    private val decorView: View = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)

    fun showWithGravity(view: View?,gravity :Int): Dialog? {
        val mCancelOnOutsideTouch = cancelOnOutsideTouch

        // Create the dialog if not created
        if (dialog == null) {
            val d = ActivityDialog(this@UDialog,activity)


            dialog = d
            val window = dialog!!.window!!

            //设置布局
            window.setGravity(gravity)
            window.setWindowAnimations(R.style.dialogStyle)
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.dimAmount = dimAmount
            layoutParams.x = 0
            layoutParams.y = 0
            window.attributes = layoutParams
            d.setContentView(view)
        }


        // Reapplied on every call, so flag changes made between shows take effect even though the
        // layout above runs only once.
        dialog!!.setCanceledOnTouchOutside(mCancelOnOutsideTouch)
        dialog!!.setCancelable(cancelable)
        try{
            dialog!!.show()
        }catch (e:Exception){
        }


        return dialog!!
    }

    fun dismissDialog() {
        if (dialog != null) dialog?.dismiss()
    }


    fun showAtPosition(
        view: View?,
        w: Int,
        h: Int,
        x: Float,
        y: Float,
    ): TouchDismissDialog {

        // Create the dialog if not created
        if (dialog == null) {
            val d = object : TouchDismissDialog(activity, R.style.Theme_Light_Dialog) {
                override fun onOutsideTouch() {
                    // Unlike ActivityDialog, this dialog closes on any finished outside tap,
                    // whatever cancelOnOutsideTouch says.
                    dialog!!.dismiss()
                }
            }
            dialog = d

            val window = dialog!!.window!!

            //设置布局
            window.setGravity(if(x == -1f) Gravity.TOP or Gravity.END
            else Gravity.TOP or Gravity.START)

            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.dimAmount = dimAmount
            layoutParams.width = w
            layoutParams.height = h
            layoutParams.x = x.toInt() // 设置X坐标
            layoutParams.y = y.toInt() // 设置Y坐标
            window.attributes = layoutParams
            d.setContentView(view!!)
            d.setCanceledOnTouchOutside(cancelOnOutsideTouch)
            // Keeps the dialog clear of the keyboard: a nonzero offset shifts y, with 32 as the
            // floor, so y 400 with offset -500 lands at 32, not -100; a zero offset with the
            // keyboard hidden restores the original y.
            installImeAnimation( d, view, view.rootView, null, 0, false) { offset->
                if(offset != 0f) {
                    layoutParams.y += offset.toInt()
                    if(layoutParams.y < 32) {
                        layoutParams.y = 32
                    }
                    window.attributes = layoutParams
                }else {
                    if(KeyboardUtils.isKeyboardShown(activity)) {
                    }else{
                        layoutParams.y = y.toInt();
                        window.attributes = layoutParams
                    }
                }
            }

        }

        // Only cancelable is reapplied here; the outside-touch setting stays as it was when the
        // dialog was created.
        dialog!!.setCancelable(cancelable)

        dialog!!.show()

        return dialog!!
    }

    /**
     * Base dialog that reports a finished tap outside its window through onOutsideTouch; each
     * subclass decides whether that tap dismisses it.
     */
    abstract class TouchDismissDialog(context: Context, themeResId: Int) :
        Dialog(context, themeResId) {
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val context = context
            val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
            val x = event.x.toInt()
            val y = event.y.toInt()
            val decorView = window!!.decorView
            // Coordinates are relative to the window, so a point is outside when it lies beyond
            // the decor view's bounds by more than the touch slop: with width 300 and slop 8, x
            // 305 is inside and x 310 outside. Only ACTION_UP fires the callback, and the event
            // still goes on to the default handling.
            if ((x < -slop) || (y < -slop) || (x > decorView.width + slop) || (y > decorView.height + slop)) {
                if (event.action == MotionEvent.ACTION_UP) {
                    onOutsideTouch()
                }
            }
            return super.onTouchEvent(event)
        }

        abstract fun onOutsideTouch()

        override fun dismiss() {
            super.dismiss()
    }
    }
}

/** The dialog showWithGravity builds: a tap outside it closes it when the UDialog allows that. */
private class ActivityDialog(private val u: UDialog, activity: Activity) : UDialog.TouchDismissDialog(activity, R.style.Theme_Light_Dialog) {
    override fun onOutsideTouch() {
        if (u.cancelOnOutsideTouch) dismiss()
    }
}
