/*
 * On any change event, asks the owner's adapter base to refresh all items.
 */
package cn.obsavan.apps.extend.e3.e3v

import g.ChangeEvent

/** EvListView.re 中使用的适配器回调。 */
internal class EvListViewRe1(private val owner: EvListView) : (ChangeEvent) -> Unit {
    override fun invoke(it: ChangeEvent) { owner.nAdapter.base.notifyChanged() }
}
