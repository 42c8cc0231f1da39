/*
 * On choice 0, removes the row at the stored position when it is in range and calls the adapter's
 * e through App.runOnUi, then calls e again if the engine's list view has exactly one child.
 */
package cn.obsavan.extend.studio.searchengine

import cn.obsavan.apps.App

class RemoveItemListener(
    private val view: KrMainSearchEngine.ListView,
    private val position: Int,
    private val engine: KrMainSearchEngine
) : (Int) -> Unit {

    // 选中第 0 项时删除该条目
    override fun invoke(i: Int) {
        if (i == 0) {
            val items = view.list
            if (items.size > position && position != -1) {
                items.removeAt(position)
                App.runOnUi { view.adapater.e() }
            }
            if (engine.listView.childCount == 1) {
                App.runOnUi { view.adapater.e() }
            }
        }
    }
}
