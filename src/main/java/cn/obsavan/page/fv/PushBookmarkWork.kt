/*
 * Uploads the bookmarks through the factory and shows a loading indicator for the length of that
 * call.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.utils.WebDAVFactory

internal class PushBookmarkWork(private val factory: WebDAVFactory) : () -> Unit {
    override fun invoke() {
        PageMg.showLoading()
        factory.uploadBookmarks(true)
        PageMg.hideLoading()
    }
}
