/*
 * Handles the two-entry colour menu of a setup item. Index 0 opens the colour tools on colorInt
 * and sends the result to SetupViewColorPickedListener, and any other index clears the colour.
 */
package cn.obsavan.toolutils.view.setup

import cn.obsavan.apps.utils.Widget
import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

/**
 * 设置项颜色选项点击监听器（调色板/清除颜色）
 */
internal class SetupViewColorOptionListener(
    val colorInt: Int,
    val colorView: CardView,
    val onChangeColor: (String) -> Unit
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        if (i == 0) {
            Widget.showColorTools(colorInt, false, SetupViewColorPickedListener(colorView, onChangeColor))
        } else {
            // Clearing empties the tag, hides the swatch and reports the empty string, so callers
            // receive "" when no colour is set.
            colorView.setTag(R.id.TAG, "")
            colorView.visibility = View.GONE
            onChangeColor("")
        }
    }
}
