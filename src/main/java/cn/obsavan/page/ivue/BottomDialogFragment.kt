/*
 * Bottom sheet dialog whose body is swapped in through setContent. onCreateView builds the root
 * and records the FrameLayout that setContent fills, so setContent does nothing before the view
 * exists. onActivityCreated then restyles the sheet's own containers, and onResume runs a one-shot
 * action.
 */
package cn.obsavan.page.ivue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.dialog.SheetDialog
import com.tugoubutu.liulanqi.R

open class BottomDialogFragment : SheetDialog() {
    lateinit var rootView: View
    var contentLayout: FrameLayout? = null
    var onResumeAction: (()->Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ctx = inflater.context
        // Only an explicit true under "displayCloseButton" picks the framed layout with a close
        // button; a missing argument or false gives a bare FrameLayout as the root.
        rootView = if(arguments?.getBoolean("displayCloseButton", false) == true) {
            View.inflate(ctx, R.layout.def_bottom_dv, null).apply {
                findViewById<View>(R.id.btn0).setOnClickListener {
                    dismiss()
                }
            }
        } else {
            FrameLayout(ctx)
        }

        // The bare root has no frameContent child, so it becomes the content holder itself.
        contentLayout = rootView.findViewById(R.id.frameContent) ?: rootView as FrameLayout

        return rootView
    }

    fun setContent(v:View){
        contentLayout?.removeAllViews()
        contentLayout?.addView(v)
    }

    override fun onActivityCreated(saveInstance: Bundle?) {
        super.onActivityCreated(saveInstance)
        try
        {
            (requireView().parent.parent.parent as View).fitsSystemWindows = false
            (requireView().parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Cleared after running, so the action fires on the first resume only.
        onResumeAction?.invoke()
        onResumeAction = null
    }

    companion object{
        const val DEFAULT_STATE = 0
    }
}
