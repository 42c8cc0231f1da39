/*
 * Applies a chosen CodeItem to one field: shows its text in the view's value TextView, stores its
 * node under key in eon, then redraws the icon at pos through refreshIcon.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import android.view.View
import android.widget.TextView

import cn.obsavan.extend.studio.coder.CodeItem
import cn.nr19.jian.token.EONNode

import com.tugoubutu.liulanqi.R

internal class CodeItemCallback(
    private val view: View,
    private val eon: EONNode,
    private val key: String,
    private val data: QrTouchNavData,
    private val pos: Int,
) : (CodeItem) -> Unit {

    override fun invoke(it: CodeItem) {
        view.findViewById<TextView>(R.id.value).text = it.text
        eon.put(key,it.toNode())

        data.refreshIcon(pos)
    }

}
