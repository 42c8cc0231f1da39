package cn.wellalix.utils.m3u8

import cn.wellalix.utils.m3u8.M3u8TaskDownloadCompleteAction
import cn.obsavan.apps.sql.M3U8Sql
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads an m3u8 stream segment by segment: the playlist at url (a master playlist leads to its
 * first variant) gives segments, each saved as sql.tmpPath + "t<n>.ts" (n from 1); pieces already
 * on disk are kept, so start() after stop() goes on where it stopped. When all are there,
 * M3u8TaskDownloadCompleteAction joins them into the finished file and calls the listener.
 */
class M3u8Task(
    val sql: M3U8Sql,
    val url: String,
    private val headers: Map<String, String>,
    var listener: Listener?
) {

    interface Listener {
        /** cur segments of total are on disk. */
        fun onProgress(task: M3u8Task, cur: Long, total: Long)
        fun onCompleted(task: M3u8Task)
        fun onFailed(task: M3u8Task, msg: String)
    }

    var segments: List<String> = ArrayList()

    @Volatile
    private var stopped = false
    @Volatile
    private var call: Call? = null
    @Volatile
    private var worker: Thread? = null

    private fun active() = !stopped && worker === Thread.currentThread()

    fun start() {
        stopped = false
        val previous = worker
        val t = Thread {
            try {
                previous?.join()
                if (!active()) return@Thread
                segments = readPlaylist(url)
                if (segments.isEmpty()) throw IOException("no segments in $url")
                File(sql.tmpPath).mkdirs()
                segments.forEachIndexed { i, tsUrl ->
                    if (!active()) return@Thread
                    val file = File(sql.tmpPath + "t" + (i + 1) + ".ts")
                    if (!file.exists()) {
                        val part = File(file.path + ".part")
                        fetch(tsUrl).use { body -> part.outputStream().use { body.byteStream().copyTo(it) } }
                        part.renameTo(file)
                    }
                    listener?.onProgress(this, (i + 1).toLong(), segments.size.toLong())
                }
                if (active()) M3u8TaskDownloadCompleteAction(this).invoke()
            } catch (e: Exception) {
                if (active()) listener?.onFailed(this, e.toString())
            }
        }
        worker = t
        t.start()
    }

    /** Stops after the segment being fetched is dropped; the pieces on disk stay for the next start(). */
    fun stop() {
        stopped = true
        call?.cancel()
    }

    /** Stops for good; the caller removes the task's row and its tmpPath. */
    fun cancel() = stop()

    private fun readPlaylist(playlistUrl: String): List<String> {
        val text = fetch(playlistUrl).use { it.string() }
        val list = ArrayList<String>()
        var variant = false
        for (raw in text.lines()) {
            val line = raw.trim()
            if (line.startsWith("#EXT-X-STREAM-INF")) variant = true
            if (line.isEmpty() || line.startsWith("#")) continue
            val abs = playlistUrl.toHttpUrl().resolve(line)?.toString() ?: line
            if (variant) return readPlaylist(abs)
            list.add(abs)
        }
        return list
    }

    private fun fetch(u: String): okhttp3.ResponseBody {
        val request = Request.Builder().url(u)
        headers.forEach { (k, v) -> request.header(k, v) }
        val c = client.newCall(request.build())
        call = c
        val response = c.execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP " + response.code + " " + u)
        }
        return response.body!!
    }

    companion object {
        private val client = OkHttpClient()
    }
}
