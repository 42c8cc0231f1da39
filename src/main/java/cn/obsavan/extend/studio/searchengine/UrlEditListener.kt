/*
 * Stores a new URL on its item, then refreshes that item's row through the engine list view's re.
 */
package cn.obsavan.extend.studio.searchengine

class UrlEditListener(
    private val item: KrMainSearchEngine.SearchItem,
    private val engine: KrMainSearchEngine,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(url: String) {
        item.url = url
        engine.listView.re(position)
    }
}
