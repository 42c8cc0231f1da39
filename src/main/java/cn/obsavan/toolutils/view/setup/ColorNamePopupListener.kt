/*
 * Applies the name at the chosen menu index: it shows the swatch, stores the raw name as its tag,
 * paints it from parseColor and reports the name.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.toolutils.parseColor
import com.tugoubutu.liulanqi.R

internal class ColorNamePopupListener(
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
