/*
 * checkLogin continuation that starts PushBookmarkWork through App.runAsync.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.utils.WebDAVFactory

internal class PushBookmarkTask(private val factory: WebDAVFactory) : () -> Unit {
    override fun invoke() {
        App.runAsync(PushBookmarkWork(factory))
    }
}
