/*
 * Turns a seek bar step into a stored size. The step is offset by min, and only positive results
 * are scaled by 20. The size is then shown, saved under key and pushed to the factory.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.widget.TextView
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NumNode

class QrMenuSeekValueChanged(
    val min: Int,
    private val factory: MkSetupFactory,
    private val eon: EONNode,
    private val key: String
) : (Int, TextView) -> Unit {
    override fun invoke(i: Int, seekValueTextView: TextView) {
        // For example, min -1 with step 0 gives -1, which is kept as is, while step 3 gives 2,
        // which is stored as 40.
        val value = i + min
        seekValueTextView.text = MkSetupFactory.formatSizeLabel(if (value > 0) value * 20 else value)
        eon.put(key, NumNode(if (value > 0) value * 20 else value))
        factory.notifyUpdate()
    }
}
