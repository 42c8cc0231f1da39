package cn.obsavan.apps.conf

import cn.obsavan.apps.data.AppData
import cn.obsavan.utils.md5

/**
 * A WebDAV bookmark sync rule: the server folder URL (ending in "/"), the account, the XBEL file's
 * path under the URL, and whether "qm:" bookmarks are synced too. WebDAVFactory keeps the XBEL of
 * the last sync in filePath().
 */
class BookmarkRule {
    var url = ""
    var user = ""
    var password = ""
    var remotePath = "mbrowser/bookmarks.xbel"
    var qmEnabled = false

    fun filePath(): String = AppData.filesDirPath + "bookmark_sync/" + (url + remotePath).md5() + ".xbel"
}
