/*
 * Turns a pick from the name menu into the current colour: the swatch is shown, tagged with the
 * name, painted from parseColor and reported through onChangeColor.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.toolutils.parseColor
import com.tugoubutu.liulanqi.R

internal class ColorNameSelectListener(
    val colorView: CardView,
    val ns: List<String>,
    val onChangeColor: (String) -> Unit
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        colorView.visibility = View.VISIBLE
        colorView.setTag(R.id.TAG, ns[i])
        colorView.setCardBackgroundColor(ns[i].parseColor())
        onChangeColor(ns[i])
    }
}
