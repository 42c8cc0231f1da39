/*
 * Click callback that sets the FuzhiNode's symbol to a plain equals sign and shows the same sign
 * in the label, so node and label agree.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import android.widget.TextView
import cn.nr19.jian.token.FuzhiNode
import cn.nr19.jian.token.Node

class SetEqualSymbolListener(
    private val obj: Node,
    private val textView: TextView
): (View) -> Unit {
    override fun invoke(it: View) {
        (obj as FuzhiNode).setSymbol("=")
        textView.setText("=")
    }
}
