/*
 * Lays out five equal icons and starts hidden. set turns the codes v1..v5 into icons in child
 * order and clears the highlight, so it must be called again whenever the config changes.
 */
package cn.obsavan.theme.mfp.nav

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.utils.DimenUtils

/**
 * The swipe-up panel over the bottom bar: five choices (configs v1..v5); MfpNav2TouchListener
 * moves the selection with the finger and opens the chosen one on release.
 */
class MfpNav2View(context: Context) : LinearLayout(context) {

    var configs = MfpNavConfig()
    /**
     * sel counts from 1. For example, sel = 3 gives child 2 full alpha and the other four 0.4,
     * while 0 dims all five.
     */
    var sel = 0
        set(value) {
            field = value
            for (i in 0 until childCount) {
                getChildAt(i).alpha = if (i + 1 == value) 1f else 0.4f
            }
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        visibility = View.GONE
        val size = DimenUtils.dp2px(40)
        // The icons have to be added before set(configs) below, which casts each child to
        // ImageView.
        for (i in 0 until 5) {
            val icon = ImageView(context)
            icon.layoutParams = LayoutParams(0, size, 1f)
            addView(icon)
        }
        set(configs)
    }

    fun set(configs: MfpNavConfig) {
        this.configs = configs
        val codes = listOf(configs.v1, configs.v2, configs.v3, configs.v4, configs.v5)
        for (i in codes.indices) {
            (getChildAt(i) as ImageView).setImageResource(FunUtils.getImageResId(codes[i]))
        }
        sel = 0
    }
}
