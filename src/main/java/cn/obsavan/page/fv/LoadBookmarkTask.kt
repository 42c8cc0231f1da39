/*
 * Downloads the remote bookmark file to path, then passes the same path to LoadBookmarkResult for
 * import and cleanup.
 */
package cn.obsavan.page.fv

import cn.obsavan.utils.WebDAVFactory

internal class LoadBookmarkTask(private val factory: WebDAVFactory, private val path: String) : () -> Unit {
    override fun invoke() {
        factory.downloadFile(path, LoadBookmarkResult(factory, path))

    }
}
