package cn.obsavan.utils

import android.content.Context
import android.view.View

object CommonUtils {
    @JvmStatic fun hash(str: String): String = DimenUtils.getMd5(str)
    /** Opens the soft keyboard for view when show, closes it otherwise. */
    @JvmStatic fun showSoftInput(ctx: Context?, view: View?, show: Boolean) = DimenUtils.hideKeyboard(ctx, view, !show)
}
