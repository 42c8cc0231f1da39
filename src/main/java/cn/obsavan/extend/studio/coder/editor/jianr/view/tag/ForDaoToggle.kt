/*
 * Stores the picked option on the loop node and relabels the view: 0 sets dao and shows ".<", and
 * any other index shows "..".
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.nr19.jian.token.ForNode

internal class ForDaoToggle(
    private val obj: ForNode,
    private val tv: android.widget.TextView
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        obj.dao = it == 0
        tv.text = if (obj.dao) ".<" else ".."
    }
}
