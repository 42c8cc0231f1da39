package cn.obsavan.toolutils.utils

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils

/** View helpers the jian/mk views reach as ContextUtils; bodies in cn.obsavan.utils. */
object ContextUtils {

    @JvmStatic fun tintImage(color: Int, view: View) = ViewUtils.tint(view, color)
    @JvmStatic fun setImageColor(color: Int, view: View) = ViewUtils.tint(view, color)

    @JvmStatic fun getActivity(view: View): Activity? = ViewUtils.getActivity(view)

    /** Closes the soft keyboard view has open. */
    @JvmStatic fun hideKeyboard(view: View?) = DimenUtils.hideInput(view, true)
    @JvmStatic fun hideSoftInput(view: View?) = DimenUtils.hideInput(view, true)

    @JvmStatic fun findTextView(id: Int, root: View): TextView? = root.findViewById(id)

    /** Gives view the theme's touch ripple (selectableItemBackground) as its background. */
    @JvmStatic
    fun setRippleBackground(view: View) {
        val tv = TypedValue()
        if (view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)) {
            view.setBackgroundResource(tv.resourceId)
        }
    }
}
