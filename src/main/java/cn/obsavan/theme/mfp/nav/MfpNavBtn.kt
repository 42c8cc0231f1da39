/*
 * A bar button keeps the FunUtils codes for its click and long press and the tint last given to
 * it. The tint reaches only contentView and, when that is a group, its direct image and text
 * children.
 */
package cn.obsavan.theme.mfp.nav

import cn.obsavan.theme.mfp.nav.MfpNavBtnLongClickListener
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.view.ViewGroup
import cn.obsavan.apps.utils.FunUtils

/**
 * One button of the bottom bar. A click runs its kind (a FunUtils code), a long press its funId.
 */
class MfpNavBtn(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var kind = 0
    @JvmField
    var funId = 0
    var pendingIcon: Int? = null
    var contentView: View? = null
    var tintColor = MfpNavView.NONE_INDEX

    init {
        // kind is read when the click happens, so a new kind takes effect without a new listener.
        setOnClickListener { FunUtils.open(kind) }
        setOnLongClickListener(MfpNavBtnLongClickListener(this))
    }

    /**
     * Deeper descendants and other view types keep their colours. With no contentView, only
     * tintColor is stored.
     */
    fun setTint(color: Int) {
        tintColor = color
        val v = contentView
        when (v) {
            is ImageView -> v.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            is ViewGroup -> for (i in 0 until v.childCount) {
                when (val c = v.getChildAt(i)) {
                    is ImageView -> c.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    is TextView -> c.setTextColor(color)
                }
            }
        }
    }
}
