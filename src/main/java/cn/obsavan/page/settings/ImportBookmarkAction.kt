/*
 * Starts a bookmark import by running ImportBookmarkActivityFunction with an activity, passing the
 * owner view along.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App

internal class ImportBookmarkAction(
    private val owner: FvBookmark
):() -> Unit{
    override fun invoke() {
        // 选择
        App.runOnActivity(
            ImportBookmarkActivityFunction(owner)
        )
    }
}
