/*
 * Removes the entry at the captured position when choice is 0 and the position is in range, then
 * refreshes the list.
 */
package cn.obsavan.apps.extend.pages

internal class RemoveItemCallback(
    private val view: KrMainSearchEngine.ListView,
    private val position: Int,
    private val engine: KrMainSearchEngine
) : (Int) -> Unit {
    override operator fun invoke(choice: Int) {
        if (choice != 0) return
        if (view.list.size > position && position != -1) {
            view.list.removeAt(position)
            view.re()
        }
        if (engine.listView.childCount == 1) view.re()
    }
}
