/*
 * Applies a picked colour int: the swatch is shown and painted with it, while the tag and
 * onChangeColor both get the string from ColorUtils.int2RgbString.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import com.tugoubutu.liulanqi.R
import com.blankj.utilcode.util.ColorUtils

internal class SetupViewColorPickedListener(
    val colorView: CardView,
    val onChangeColor: (String) -> Unit
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        colorView.visibility = View.VISIBLE
        colorView.setTag(R.id.TAG, ColorUtils.int2RgbString(i))
        colorView.setCardBackgroundColor(i)
        onChangeColor(ColorUtils.int2RgbString(i))
    }
}
