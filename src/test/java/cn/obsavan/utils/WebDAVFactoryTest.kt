/*
 * Runs the bookmark sync against an in-memory WebDAV server on the loopback address and checks
 * both directions of it. WebDavServer keeps uploaded bodies in files and collections in dirs, both
 * keyed by request path, so the test can read and rewrite what the sync stored. The test saves a
 * folder holding one bookmark and syncs on a worker thread. It then edits the stored XBEL file as
 * another device would, syncs again, and checks that the new bookmark arrived while the old one
 * kept its folder.
 */
package cn.obsavan.utils

import cn.obsavan.apps.conf.BookmarkRule
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.ativitity.startAtHome
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import kotlin.concurrent.thread

/** A small WebDAV server on 127.0.0.1: PUT stores a file, MKCOL a folder, GET and PROPFIND answer for them. */
class WebDavServer : Dispatcher() {
    /**
     * Keyed by the full request path, so a test reads an upload back under "/dav/" plus the remote
     * file name.
     */
    val files = HashMap<String, ByteArray>()
    private val dirs = hashSetOf("/dav/")
    /**
     * Port 0 lets the system pick a free port. The server must be started here, before url below
     * reads that port.
     */
    private val server = MockWebServer().also { it.dispatcher = this; it.start(InetAddress.getByName("127.0.0.1"), 0) }
    val url = "http://127.0.0.1:${server.port}/dav/"

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path!!
        return when (request.method) {
            "PUT" -> MockResponse().setResponseCode(201).also { files[path] = request.body.readByteArray() }
            "MKCOL" -> MockResponse().setResponseCode(201).also { dirs.add(path.trimEnd('/') + "/") }
            "GET" -> files[path]?.let { MockResponse().setBody(Buffer().write(it)) } ?: MockResponse().setResponseCode(404)
            "PROPFIND" -> MockResponse().setResponseCode(if (path in files || path.trimEnd('/') + "/" in dirs) 207 else 404)
            else -> MockResponse().setResponseCode(405)
        }
    }
}

// WebDAV bookmark sync (WebDAVFactory.syncBookmarks) against a WebDAV server on 127.0.0.1.
@RunWith(RobolectricTestRunner::class)
class WebDAVFactoryTest {

    @Test
    fun syncUploadsTheLocalBookmarksAndTakesInWhatChangedOnTheServer() {
        startAtHome()
        val dav = WebDavServer()
        val folder = Bookmark().apply { name = "F"; type = 15; save() }
        Bookmark().apply { name = "A"; type = 2; url = "https://example.test/a"; catalog = folder.id.toInt(); save() }
        val rule = BookmarkRule().apply { url = dav.url; user = "u"; password = "p" }
        // The app syncs off the main thread.
        val sync = { thread { WebDAVFactory(rule).syncBookmarks() }.join() }

        sync()
        val remote = "/dav/" + rule.remotePath
        assertTrue(String(dav.files[remote]!!).contains("https://example.test/a"))

        // Another device adds a bookmark on the server; the next sync brings it here.
        dav.files[remote] = String(dav.files[remote]!!).replace("</xbel>", "<bookmark href=\"https://example.test/c\"><title>C</title></bookmark></xbel>").toByteArray()
        sync()
        assertEquals(listOf("https://example.test/c"), LitePal.where("name=?", "C").find(Bookmark::class.java).map { it.url })
        // A's folder id survives the second sync, so the merge neither moved nor re-created it.
        assertEquals(folder.id.toInt(), LitePal.where("name=?", "A").findFirst(Bookmark::class.java).catalog)
    }
}
