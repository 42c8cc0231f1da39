/*
 * On any change event, refreshes only the adapter item at the position captured when this callback
 * was created.
 */
package cn.obsavan.apps.extend.e3.e3v

import g.ChangeEvent

/** EvListView.re 中针对位置 pos 的适配器回调。 */
internal class EvListViewRe2(private val owner: EvListView, private val pos: Int) : (ChangeEvent) -> Unit {
    override fun invoke(it: ChangeEvent) { owner.nAdapter.notifyItemAt(pos) }
}
