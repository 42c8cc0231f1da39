/*
 * Opens a file selector filtered to html, and the chosen path goes to ImportBookmarkPathFunction
 * for the same owner.
 */
package cn.obsavan.page.settings

import cn.obsavan.page.ivue.FileSelector

import cn.obsavan.ativitity.ActivityContext

internal
class ImportBookmarkActivityFunction(
    private val owner:FvBookmark
) : (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        FileSelector.show(it,"html",ImportBookmarkPathFunction(owner))
    }
}
