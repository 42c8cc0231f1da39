/*
 * Click handler for a loop's direction label: it shows a small radio menu at the label offering
 * ".<" and "..". ForDaoToggle receives the index that is picked.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.token.ForNode

internal class ForDaoClick(
    private val tv: TextView,
    private val obj: ForNode
) : (View) -> Unit {
    override fun invoke(it: View) {
        DiaUtils.showRadioMiniAt(
            tv,
            ForDaoToggle(
                obj = obj,
                tv = tv
            ),
            ".<", // 0
            ".."  // 1
        )
    }
}
