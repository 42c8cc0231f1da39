package cn.obsavan.apps.extend.ev

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View

/**
 * What the E3 widgets share: marking a widget as the one selected in the layout editor
 * (E3V.setEditer2Sel), shown as a light tint over the view.
 */
object EvBase {
    private const val SEL_TINT = 0x332196F3

    fun setEditer2Sel(view: View, sel: Boolean) {
        view.isSelected = sel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) view.foreground = if (sel) ColorDrawable(SEL_TINT) else null
    }
}
