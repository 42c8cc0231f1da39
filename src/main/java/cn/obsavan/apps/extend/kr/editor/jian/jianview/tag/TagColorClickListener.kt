package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.toolutils.view.setup.SetupFactory

/**
 * The colour row of MkSetupFactory.addColorSelectView (kind 1): opens SetupFactory's colour menu
 * at the clicked row; the swatch carries the current colour text as its TAG, and the chosen colour
 * text goes to change.
 */
class TagColorClickListener(
    private val color: CardView,
    private val row: View,
    private val change: (String) -> Unit,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        SetupFactory.bindColorClick(color, row, { change(it?.toString() ?: "") }, v ?: row)
    }
}
