/*
 * Takes a picked colour int and applies it in order: first to one editable list row, then to the
 * shared IntRef, then to a preview card and its label.
 */
package cn.obsavan.apps.utils

import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import com.blankj.utilcode.util.ColorUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref

class ColorPickCallback(
    private val listView: EdListView,
    private val position: Int,
    private val colorValue: Ref.IntRef,
    private val bgImg: CardView,
    private val ttImg: TextView
) : (Int) -> Unit {

    override fun invoke(data: Int) {
        listView.getItem(position).let {
            // The row keeps the colour as an ARGB string, while colorValue keeps the raw int for
            // any caller holding the same IntRef.
            it.value = ColorUtils.int2ArgbString(data)
            listView.refreshItem(position)
        }
        colorValue.element = data
        bgImg.setCardBackgroundColor(data)
        // The text colour on the preview card switches between two resource colours, chosen by
        // ColorUtils.isLightColor(data).
        ttImg.setTextColor(if (ColorUtils.isLightColor(data)) App.getResColor(R.color.hei) else App.getResColor(R.color.bai))
    }
}
