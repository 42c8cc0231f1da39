/*
 * Applies an edited string to one field: stores it as a StrNode under key in eon, shows it in the
 * view's value TextView, then redraws the icon at pos.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import android.view.View
import android.widget.TextView

import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode

import com.tugoubutu.liulanqi.R

internal class ValueTextCallback(
    private val eon: EONNode,
    private val key: String,
    private val view: View,
    private val data: QrTouchNavData,
    private val pos: Int,
) : (String) -> Unit {
    override fun invoke(it: String) {
        eon.put(key,StrNode(it))
        view.findViewById<TextView>(R.id.value).text = it
        data.refreshIcon(pos)
    }
}
