/*
 * Sets the item's type to choice 0 or 1 (any other choice keeps it), puts it in edit state 2 and
 * refreshes its row.
 */
package cn.obsavan.extend.studio.searchengine

class ItemModeListener(
    private val item: KrMainSearchEngine.SearchItem,
    private val view: KrMainSearchEngine.ListView,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        when (i) {
            0 -> item.type = 0
            1 -> item.type = 1
        }
        item.state = 2
        view.re(position)
    }
}
