/*
 * Keeps the app's bookmark tree in step with a WebDAV server by turning the LitePal Bookmark table
 * into an XBEL document, uploading it, and reading cloud or local XBEL back into the table.
 * Network methods re-dispatch themselves to a background thread when called on the main thread,
 * then report through callbacks or DiaUtils. syncBookmarks runs a three-way comparison between the
 * current table, the XBEL text saved at rule.filePath() after each successful upload or file
 * import, and the downloaded cloud copy. From that comparison it chooses to upload, merge, or
 * overwrite. Folders are rows of type 15 whose id is the catalog of their children, and catalog 0
 * is the root.
 */
package cn.obsavan.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.BookmarkRule
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.StringUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ThreadUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.HashMap
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import org.litepal.LitePal
import com.thegrizzlylabs.sardineandroid.Sardine
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine

/**
 * Every server call reads its address, credentials, remote path and qm switch from rule, so one
 * instance serves one configured account.
 */
class WebDAVFactory(val rule: BookmarkRule) {

    companion object {
        /**
         * 清空书签
         * @param catalog 分类
         * @return true:已经清空完成
         * */
        fun clearBookmarks(catalog: Long): Boolean {
            // Folders are emptied depth-first and deleted only when nothing remains inside them;
            // rows of type 5 and rows whose url starts with "qm:" (any case) are never deleted.
            // For example, a folder holding one qm: link keeps that link, so the folder survives
            // and the call returns false.
            val list = LitePal.where("catalog=$catalog").find(Bookmark::class.java)
            list.forEach {
                var del = false
                if (it.type == 15) {
                    if (clearBookmarks(it.id)) {
                        del = true
                    }
                } else if (it.type != 5
                    && !it.url.startsWith("qm:", true)) {
                    del = true
                }
                if (del) it.delete()
            }

            return LitePal.where("catalog=$catalog").count(Bookmark::class.java) == 0
        }

        /**
         * Two elements count as equal when they have the same number of children and match child
         * by child in order. Tag names, hrefs and title texts are compared ignoring case, and
         * folders are compared recursively. Children with any other tag pass once their tag names
         * match, so icon and id attributes never affect the result.
         */
        fun bookmarksEqual(a: Element, b: Element): Boolean {
            if (a.childrenSize() != b.childrenSize()) return false
            for (i in 0 until a.childrenSize()) {
                val ac = a.child(i)
                val bc = b.child(i)
                if (!ac.tagName().equals(bc.tagName(), true)) return false
                when (ac.tagName().trim()) {
                    "bookmark" -> {
                        if (!ac.attr("href").equals(bc.attr("href"), true)) return false
                        if (!ac.selectFirst("title").text().equals(bc.selectFirst("title").text(), true)) return false
                    }
                    "title" -> {
                        if (!ac.text().trim().equals(bc.text(), true)) return false
                    }
                    else -> {
                        if (ac.tagName().trim().equals("folder", true)) {
                            if (!bookmarksEqual(ac, bc)) return false
                        }
                    }
                }
            }
            return true
        }
    }

    /**
     * Empty url, user or password ends the call with a toast. On the main thread the method
     * re-runs itself in the background, because testConnection does blocking network I/O. The
     * listener then runs back on the UI thread only when testConnection returns null.
     */
    fun checkLogin(listener: () -> Unit) {
        val rule = rule

        if (rule.url.isEmpty() || rule.user.isEmpty() || rule.password.isEmpty()) {
            DiaUtils.toast("请先输入服务器登录信息")
            return
        }

        if (ThreadUtils.isMainThread()) {
            App.runInBackground { checkLogin(listener) }
            return
        }

        val res = testConnection()

        if (res == null) {
            ThreadUtils.runOnUiThread { listener() }
        } else
            DiaUtils.showResult(res, false)
    }

    /**
     * The document uses the XML parser so that the declaration, doctype and element names are
     * written out as given.
     */
    fun buildXbel(catalog: Long): String {
        val doc = Jsoup.parse("", "", Parser.xmlParser()) ?: return ""
        doc.append("""<?xml version="1.0" encoding="UTF-8"?>
                   <!DOCTYPE xbel PUBLIC "+//IDN python.org//DTD XML Bookmark Exchange Language 1.0//EN//XML"
                   "http://pyxml.sourceforge.net/topics/dtds/xbel.dtd">""")

        val xbel = doc.appendElement("xbel").attr("version", "1.0")
        appendBookmarks(catalog, xbel)

        return doc.html()
    }

    /**
     * Children are written in ascending position order so that exported order follows the local
     * order. Rows that are neither folders nor type 2 are left out, and qm: links are added only
     * when rule.qmEnabled is set.
     */
    fun appendBookmarks(catalog: Long, element: Element) {
        val list = LitePal.order("position asc").where("catalog=$catalog").find(Bookmark::class.java)
        list.forEach {
            if (it.type == 15) {
                val folder = element.appendElement("folder").attr("id", it.id.toString())
                folder.appendElement("title").appendText(it.name)
                appendBookmarks(it.id, folder)
            } else if (it.type == 2 || (rule.qmEnabled && it.url.startsWith("qm:"))) {
                element.appendElement("bookmark")
                    .attr("id", it.id.toString())
                    .attr("href", it.url)
                    .attr("icon", it.img)
                    .appendElement("title").appendText(it.name)
            }
        }
    }

    /**
     * Runs synchronously on a background thread and calls callback before returning. The codes are
     * 0 with an empty message once the file is written, 404 when the server root is missing, 5
     * when the root exists but the GET fails, and -1 on any local or network error.
     */
    fun downloadFile(download2Path: String, callback: (Int, String) -> Unit) {
        val rule = rule

        if (ThreadUtils.isMainThread()) {
            App.runInBackground { downloadFile(download2Path, callback) }
            return
        }

        try {
            val client = OkHttpSardine()
            client.setCredentials(rule.user, rule.password)

            val headers = Collections.emptyMap<String, String>().toHeaders()
            val request = Request.Builder()
                .url(rule.url + rule.remotePath)
                .method("GET", null)
                .headers(headers)
                .build()
            val response = client.client.newCall(request).execute()
            // A failed response is closed here because its body is never read.
            val inputStream: InputStream? = if (response.isSuccessful) response.body!!.byteStream() else { response.close(); null }

            var code = 0
            var msg = ""

            if (inputStream == null) {
                // Checking the root url separates an unreachable or unauthorised server from a
                // missing backup file.
                if (!client.exists(rule.url)) {
                    code = 404
                    msg = "无法登入服务器"
                } else {
                    code = 5
                    msg = "云端无备份文件"
                }
            } else {
                try {
                    val localPath = File(download2Path)
                    val parent = localPath.parent
                    // Missing parent directories are created before the target file is created.
                    File(parent).apply {
                        if (!exists()) mkdirs()
                        else isDirectory
                    }
                    if (localPath.exists() || localPath.createNewFile()) {
                        if (!FileIOUtils.writeFileFromIS(localPath, inputStream)) {
                            callback(-1, "下载云端文件时发生错误")
                            return
                        }
                    } else {
                        callback(-1, "无法创建本地文件")
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    App.log("webdav 下载云端文件时发生错误 $e")
                    code = -1
                    msg = "下载云端文件时发生错误 $e"
                    callback(code, msg)
                    return
                }
            }

            callback(code, msg)
        } catch (e: Exception) {
            e.printStackTrace()
            App.log("webdav 拉取文件发生错误 $e")
            callback(-1, e.toString())
        }
    }

    /**
     * Returns null on success, a fixed message when the root url does not exist, or the exception
     * text. Callers treat null as "connected".
     */
    fun testConnection(): String? {
        val rule = rule

        return try {
            val client: Sardine = OkHttpSardine()
            client.setCredentials(rule.user, rule.password)

            val exists = client.exists(rule.url)

            if (!exists) return "失败"
            else null
        } catch (e: Exception) {
            e.printStackTrace()
            e.toString()
        }
    }

    /**
     * @param content byte|file
     * @param callback (code, error)
     * */
    fun uploadFile(content: Any, callback: (Int, String) -> Unit) {
        val rule = rule

        if (ThreadUtils.isMainThread()) {
            App.runInBackground { uploadFile(content, callback) }
            return
        }

        try {
            // 云端文件所在目录
            val path = rule.url + StringUtils.getBeforeLast(rule.remotePath, "/")
            val client = OkHttpSardine()

            client.setCredentials(rule.user, rule.password)
            if (!client.exists(path)) {
                val request = Request.Builder()
                    .url(path)
                    .method("MKCOL", null)
                    .build()
                client.client.newCall(request).execute().close()
            }

            // Checking again confirms that MKCOL worked; if not, the call fails with -1 before any
            // upload is tried.
            if (!client.exists(path)) {
                callback.invoke(-1, "无法连接云端，请检测数据填入数据是否可用。")
                return
            }

            when (content) {
                is File -> {
                    client.put(rule.url + rule.remotePath, content, null)
                }
                is ByteArray -> {
                    val url = rule.url + rule.remotePath
                    // An empty media type string yields a null content type, so the body is sent
                    // without one.
                    val body = content.toRequestBody("".toMediaTypeOrNull(), 0, content.size)
                    client.put(url, body, Headers.Builder().build())
                }
            }
            callback.invoke(0, "")
        } catch (e: Exception) {
            e.printStackTrace()
            App.log("webdav 上存文件时发生错误 $e")
            callback.invoke(-1, e.toString())
        }
    }

    /**
     * The built XBEL text is saved to rule.filePath() only after a successful upload. That keeps
     * the local snapshot equal to what the cloud holds, which syncBookmarks uses as its baseline.
     */
    fun uploadBookmarks(isTips: Boolean) {
        val content = buildXbel(0)
        uploadFile(content.toByteArray()) { code, err ->
            if (code == 0) {
                FileIOUtils.writeFileFromString(rule.filePath(), content)
                if (isTips) DiaUtils.showResult(null, true)
            } else if (isTips) DiaUtils.showResult(err, false)
        }
    }

    /**
     * Merges one XBEL level into catalog. Folders are matched by name and bookmarks by name plus
     * url, so repeated imports reuse rows instead of duplicating them. Every matched or created
     * row is recorded in serverList, and the rows not recorded are considered for deletion
     * afterwards.
     */
    fun importBookmarks(catalog: Int, element: Element, removeNative: Boolean) {
        val serverList = HashMap<Long, Int>()

        element.children().forEachIndexed { p, it ->
            val tagName = it.tagName() ?: return@forEachIndexed
            // The folder's own title child is skipped, and entries without a title element are
            // ignored.
            if (tagName.trim().equals("title", true)) return@forEachIndexed

            val name = it.selectFirst("title")?.text() ?: return@forEachIndexed
            val img = it.attr("icon").ifEmpty { it.attr("ICON") }.ifEmpty { null }

            val bookmark: Bookmark? = when {
                tagName.trim().equals("folder", true) -> {
                    // An existing folder of the same name is reused and filled recursively. A new
                    // folder is saved first so that it has an id that its children can use as
                    // their catalog.
                    LitePal.where("catalog=$catalog and type=15 and name=?", name).findFirst(Bookmark::class.java)?.also { old ->
                        importBookmarks(old.id.toInt(), it, removeNative)
                    } ?: Bookmark().also { old ->
                        old.type = 15
                        old.catalog = catalog
                        old.name = name
                        old.img = img ?: ""
                        old.save()

                        importBookmarks(old.id.toInt(), it, removeNative)
                    }
                }
                tagName.trim().equals("bookmark", true) -> {
                    val url = it.attr("href") ?: it.attr("HREF")

                    // With no icon attribute, the icon falls back to favicon.ico under the part of
                    // the url found after "://". The scheme is https only when the url starts with
                    // "https".
                    val img2 = img ?: run {
                        val u = StringUtils.getBefore(StringUtils.getAfter(url, "://"), "/")
                        if (u != null) {
                            val icon = "${u}/favicon.ico"
                            (if (url.startsWith("https")) "https://" else "http://") + icon
                        } else null
                    }

                    LitePal.where("name=? and url=? and catalog=$catalog", name, url).findFirst(Bookmark::class.java)
                        ?: Bookmark().also { old ->
                            old.url = url
                            old.name = name
                            old.catalog = catalog
                            old.type = 2
                            old.img = img2 ?: ""
                            old.save()
                        }
                }
                else -> null
            }

            if (bookmark != null) {
                // The position comes from the element index, which also counts skipped title
                // children. For example, a first bookmark that follows a folder's title gets
                // position 2; relative order is still kept.
                bookmark.position = p + 1
                bookmark.save()
                serverList[bookmark.id] = bookmark.type
            }
        }

        LitePal.where("catalog=$catalog").find(Bookmark::class.java).forEach {
            if (!serverList.containsKey(it.id)) {
                // removeNative set to true keeps every unmatched local row. With removeNative
                // false and qm disabled, the same rules as clearBookmarks apply; with qm enabled,
                // every unmatched row is deleted.
                var del = !removeNative

                if (del && !rule.qmEnabled) {
                    if (it.type == 15) {
                        // 清空本地内部的非导入数据，并判断本地书签下预留书签是否为空
                        if (clearBookmarks(it.id)) {
                            del = true
                        } else {
                            del = false
                        }
                    } else if (it.type != 5
                        && !it.url.startsWith("qm:", true)) {
                        del = true
                    } else
                        del = false
                }

                if (del)
                    it.delete()
            }
        }
    }

    /**
     * Imports into the root with removeNative false, which prunes local rows absent from the file.
     * The text is then stored as the new sync snapshot. If the file has no xbel element, nothing
     * changes.
     */
    fun importFromFile(file: File) {
        val body = FileIOUtils.readFile2String(file)
        val rule = rule
        val xbel = Jsoup.parse(body)?.selectFirst("xbel") ?: return
        importBookmarks(0, xbel, false)

        FileIOUtils.writeFileFromString(rule.filePath(), body)
    }

    @Throws(IOException::class)
    fun syncBookmarks() {
        val rule = rule

        val local = try {
            // local is the current table, global is the state at the last sync, and cloud is the
            // server copy.
            Jsoup.parse(buildXbel(0))?.selectFirst("xbel")
        } catch (e: Exception) { e.printStackTrace(); null }
        val global = try {
            val localFile = File(rule.filePath())
            if (localFile.exists()) Jsoup.parse(FileIOUtils.readFile2String(localFile))?.selectFirst("xbel")
            else null
        } catch (e: Exception) { e.printStackTrace(); null }
        var cloud: Element? = null

        var temp = ""
        var alive = false
        try {
            alive = testConnection() == null
            if (alive) {
                temp = AppData.getTempPath(null)
                // cloud is set only when the download reports code 0; the callback runs before
                // downloadFile returns.
                downloadFile(temp) { code, err ->
                    if (code == 0) {
                        cloud = Jsoup.parse(FileIOUtils.readFile2String(temp))?.selectFirst("xbel")
                    }
                }
            }
        } catch (e: Exception) { e.printStackTrace() }

        if (!alive) throw IOException("无法链接远程服务器")

        // 0: 合并云端书签后上传；1: 仅上传本地书签；2: 使用云端文件覆盖本地
        val saveType = when {
            cloud != null -> {
                if (global != null) {
                    // When the table already matches the cloud, only the snapshot is refreshed,
                    // and nothing is uploaded.
                    if (bookmarksEqual(local!!, cloud!!)) {
                        if (!bookmarksEqual(local, global!!)) {
                            FileIOUtils.writeFileFromString(rule.filePath(), buildXbel(0))
                        }
                        return
                    }
                    val localOk = bookmarksEqual(local, global)
                    val cloudOk = bookmarksEqual(cloud!!, global)
                    // Only the local side changed: upload it. Only the cloud side changed: replace
                    // the local copy from the download. Both changed: merge.
                    when {
                        !localOk && cloudOk -> 1
                        localOk && !cloudOk -> 2
                        else -> 0
                    }
                } else {
                    0
                }
            }
            else -> 1
        }
        when (saveType) {
            // Merging keeps unmatched local rows, so the upload that follows carries the union of
            // both sides.
            0 -> importBookmarks(0, cloud!!, true)
            1 -> { }
            2 -> {
                // importFromFile writes its own snapshot, so no upload follows.
                importFromFile(File(temp))
                return
            }
            else -> return
        }

        uploadBookmarks(false)
    }

}
