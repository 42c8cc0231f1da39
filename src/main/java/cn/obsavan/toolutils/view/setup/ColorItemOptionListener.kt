/*
 * Handles a choice from a four-entry colour menu and sends it on to one of four follow-ups: one of
 * two name menus, a colour picker, or clearing the colour. Each follow-up ends at onChangeColor
 * with the new value and keeps colorView's R.id.TAG and visibility in step with that value.
 */
package cn.obsavan.toolutils.view.setup

import cn.obsavan.apps.utils.Widget
import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

/**
 * 颜色选项点击监听器（主题色/颜色名/调色板/清除颜色）
 */
internal class ColorItemOptionListener(
    val x: Float,
    val y: Float,
    val view: View,
    val colorInt: Int,
    val colorView: CardView,
    val onChangeColor: (String) -> Unit
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        // Indices outside 0..3 fall through and do nothing.
        when (i) {
            0 -> {
                val ns = listOf("底色", "底色2", "标题色", "提示色", "正文色", "名称色", "水波纹")

                DiaUtils.showMenu(
                    x,
                    y,
                    ColorNameSelectListener(colorView, ns, onChangeColor),
                    *ns.toTypedArray()
                )
            }
            1 -> {
                val ns = listOf("红色", "黄色", "蓝色", "绿色", "紫色", "青色", "黑色", "白色", "灰色", "棕色")

                // This menu is placed at view's on-screen position, not at the stored x and y that
                // the first menu uses.
                DiaUtils.showMenu(
                    ViewUtils.getOnScreenX(view),
                    ViewUtils.getOnScreenY(view),
                    ColorNamePopupListener(colorView, ns, onChangeColor),
                    *ns.toTypedArray()
                )
            }
            // The picker opens on colorInt, and its result comes back as an int through
            // ColorPickerResultListener.
            2 -> Widget.showColorTools(colorInt, false, ColorPickerResultListener(colorView, onChangeColor))
            3 -> {
                colorView.setTag(R.id.TAG, "")
                colorView.visibility = View.GONE
                onChangeColor("")
            }
        }
    }
}
