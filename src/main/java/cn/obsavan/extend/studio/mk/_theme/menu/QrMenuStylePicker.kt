/*
 * Shows a list menu anchored on the value view, with one entry per style. The chosen index goes to
 * QrMenuStyleSelected, which writes the style back.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.token.EONNode

class QrMenuStylePicker(
    private val styles: List<String>,
    private val eon: EONNode,
    private val key: String,
    private val editor: MenuEditor
) : (TextView) -> Unit {
    override fun invoke(valueView: TextView) {
        DiaUtils.showListMenu(
            valueView,
            QrMenuStyleSelected(styles, valueView, eon, key, editor),
            *styles.toTypedArray()
        )
    }
}
