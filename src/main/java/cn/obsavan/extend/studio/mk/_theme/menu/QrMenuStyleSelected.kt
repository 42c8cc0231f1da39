/*
 * Maps a chosen menu index to its style string and shows it in the value view. It stores the style
 * as a string node under key, then refreshes the attribute panel from eon.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.widget.TextView
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode

class QrMenuStyleSelected(
    private val styles: List<String>,
    private val valueView: TextView,
    private val eon: EONNode,
    private val key: String,
    private val editor: MenuEditor
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        val i = styles[it]
        valueView.text = i
        eon.put(key, StrNode(i))
        editor.attrPanel().update(eon)
    }
}
