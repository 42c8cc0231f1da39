package cn.obsavan.toolutils.utils

import android.util.TypedValue
import android.view.View

/**
 * View helpers that need the view's Context (theme attributes).
 */
object ContextUtils {

    /** Gives the view the theme's ripple (selectableItemBackground) as background. */
    @JvmStatic
    fun setRippleBackground(view: View) {
        val tv = TypedValue()
        if (view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)) {
            view.setBackgroundResource(tv.resourceId)
        }
    }
}
