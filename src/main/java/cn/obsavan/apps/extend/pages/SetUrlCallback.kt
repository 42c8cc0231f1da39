/*
 * Stores the given URL on the item, then redraws that item's row in the engine's list.
 */
package cn.obsavan.apps.extend.pages

internal class SetUrlCallback(
    private val item: KrMainSearchEngine.SearchItem,
    private val engine: KrMainSearchEngine,
    private val position: Int
) : (String) -> Unit
{
    override operator fun invoke(url: String) {
        item.updateUrl(url)
        engine.listView.re(position)
    }
}
