/*
 * Turns a picked colour int into a lowercase #rrggbb string with the alpha dropped, for the tag
 * and callback, while the swatch is painted with the full int.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import com.tugoubutu.liulanqi.R

internal class ColorPickerResultListener(
    val colorView: CardView,
    val onChangeColor: (String) -> Unit
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        colorView.visibility = View.VISIBLE
        // Example: 0xFF00FF00 masks to 0x00FF00, which gives hex "ff00", padded to "#00ff00".
        colorView.setTag(R.id.TAG, "#${Integer.toHexString(i and 0xffffff).padStart(6, '0')}")
        colorView.setCardBackgroundColor(i)
        onChangeColor("#${Integer.toHexString(i and 0xffffff).padStart(6, '0')}")
    }
}
