/*
 * Syncs a typed size back into the menu settings. It parses the text, stores the number under key
 * in eon, moves the seek bar, relabels it and tells the factory to refresh.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.obsavan.utils.StringUtils
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NumNode
import com.tugoubutu.liulanqi.R

class QrMenuSeekTextChanged(
    private val eon: EONNode,
    private val key: String,
    private val v: View,
    private val seekValue: View,
    private val factory: MkSetupFactory
) : (String) -> Unit {
    override fun invoke(it: String) {
        val num = StringUtils.parseInt(it)
        eon.put(key, NumNode(num))
        // Each seek step is 20 units, so 100 sets progress 5, and zero or a negative number sets
        // 0.
        v.findViewById<SeekBar>(R.id.seek).progress = if (num <= 0) 0 else num / 20
        (seekValue as TextView).text = MkSetupFactory.formatSizeLabel(num)
        factory.notifyUpdate()
    }
}
