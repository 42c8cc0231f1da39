/*
 * Sets an item's type from choice 0 or 1, ignoring other values, then makes it an editing row and
 * redraws it.
 */
package cn.obsavan.apps.extend.pages

internal class SetItemTypeCallback(
    private val item: KrMainSearchEngine.SearchItem,
    private val view: KrMainSearchEngine.ListView,
    private val position: Int
) : (Int) -> Unit {
    override operator fun invoke(choice: Int) {
        when (choice) {
            0 -> item.type = 0
            1 -> item.type = 1
        }
        item.state = 2
        view.re(position)
    }
}
