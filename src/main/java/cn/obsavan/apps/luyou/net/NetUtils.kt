package cn.obsavan.apps.luyou.net

import cn.obsavan.extend.item.NetItem
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * HTTP over OkHttp: text of an address (blocking), requests that report to a NetCallback, file
 * downloads, and the user agent and redirect helpers the pages use.
 */
object NetUtils {

    /** The user agent sent when the caller gives none. */
    const val DEFAULT_UA =
        "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"

    private val base: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    val instance: NetUtils
        get() = this

    /** A client that follows redirects or not, with timeoutMs for connecting and reading. */
    @JvmStatic
    fun client(redirect: Boolean, timeoutMs: Long): OkHttpClient = base.newBuilder()
        .followRedirects(redirect)
        .followSslRedirects(redirect)
        .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
        .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
        .build()

    /** The shared client, following redirects or not. */
    @JvmStatic
    fun getHttpClient(redirect: Boolean): OkHttpClient =
        if (redirect) base else base.newBuilder().followRedirects(false).followSslRedirects(false).build()

    // ---- blocking text ----

    /**
     * The body of a GET of url as text, or null when it fails or answers with an error status.
     * headers are added to the request; timeoutSec above 0 replaces the default timeouts.
     * Do not call on the main thread.
     */
    @JvmStatic
    @JvmOverloads
    fun getString(url: String, headers: Map<String, String>? = null, timeoutSec: Int = 0): String? {
        return try {
            val b = Request.Builder().url(url)
            if (headers.isNullOrEmpty() || headers.keys.none { it.equals("User-Agent", true) }) b.header("User-Agent", DEFAULT_UA)
            headers?.forEach { (k, v) -> b.header(k, v) }
            val c = if (timeoutSec > 0) client(true, timeoutSec * 1000L) else base
            c.newCall(b.build()).execute().use { r -> if (r.isSuccessful) r.body?.string() else null }
        } catch (e: Exception) {
            null
        }
    }
    @JvmStatic fun get(url: String): String? = getString(url)
    @JvmStatic fun fetch(url: String): String? = getString(url)
    @JvmStatic fun fetchText(url: String): String? = getString(url)
    @JvmStatic fun request(url: String): String? = getString(url)
    @JvmStatic fun getText(url: String, headers: Map<String, String>?, timeoutSec: Int): String? = getString(url, headers, timeoutSec)
    @JvmStatic fun readText(url: String, headers: Map<String, String>?, timeoutSec: Int): String? = getString(url, headers, timeoutSec)
    @JvmStatic fun getSource(url: String, headers: Map<String, String>?, timeoutSec: Int): String? = getString(url, headers, timeoutSec)

    // ---- requests with a callback ----

    /** Runs request in the background and reports the body text (or the failure) to callback. */
    @JvmStatic
    fun send(request: Request, callback: NetCallback) {
        val start = System.currentTimeMillis()
        base.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e.message ?: e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { r ->
                    if (!r.isSuccessful) {
                        callback.onFailure("HTTP ${r.code} ${r.message}")
                        return
                    }
                    val text = try {
                        r.body?.string() ?: ""
                    } catch (e: IOException) {
                        callback.onFailure(e.message ?: e.toString())
                        return
                    }
                    callback.onSuccess(text, System.currentTimeMillis() - start, r)
                }
            }
        })
    }

    /** GET of url, reported to callback. */
    @JvmStatic
    fun get(url: String, callback: NetCallback) = send(Request.Builder().url(url).header("User-Agent", DEFAULT_UA).build(), callback)
    @JvmStatic fun request(url: String, callback: NetCallback) = get(url, callback)

    /**
     * request, reported to callback. mode is the rule's fetch mode (0 jsoup, 1 OkHttp, 2 web view);
     * all of them fetch the address over HTTP here.
     */
    @JvmStatic
    fun request(mode: Int, request: Request, callback: NetCallback) = send(request, callback)

    /** request, with the body text (or "" when it fails) given to callback. */
    @JvmStatic
    fun request(mode: Int, request: Request, callback: (String) -> Unit) = send(request, object : NetCallback {
        override fun onSuccess(code: String, time: Long, response: Response?) = callback(code)
        override fun onFailure(errmsg: String) = callback("")
    })

    /**
     * A request for a rule's address: POST with post ("a=1&b=2" as a form, or any other text as
     * is) when given, else GET; cookie and ua as their headers; header as "Name:value" lines;
     * charset names the encoding of the post text.
     */
    @JvmStatic
    fun buildRequest(url: String, post: String?, cookie: String?, header: String?, ua: String?, charset: String?): Request {
        val b = Request.Builder().url(url)
        header?.lines()?.forEach { line ->
            val i = line.indexOf(':')
            if (i > 0) b.header(line.substring(0, i).trim(), line.substring(i + 1).trim())
        }
        if (!cookie.isNullOrEmpty()) b.header("Cookie", cookie)
        b.header("User-Agent", if (!ua.isNullOrEmpty()) ua else DEFAULT_UA)
        if (!post.isNullOrEmpty()) {
            val cs = try { Charset.forName(if (charset.isNullOrEmpty()) "UTF-8" else charset) } catch (e: Exception) { Charsets.UTF_8 }
            if (Regex("^[^=&\\s]+=[^&]*(&[^=&\\s]+=[^&]*)*$").matches(post)) {
                val form = FormBody.Builder(cs)
                post.split("&").forEach { kv ->
                    val i = kv.indexOf('=')
                    form.addEncoded(kv.substring(0, i), kv.substring(i + 1))
                }
                b.post(form.build())
            } else {
                b.post(post.toByteArray(cs).toRequestBody("text/plain; charset=${cs.name()}".toMediaTypeOrNull()))
            }
        }
        return b.build()
    }

    /** The request for a rule's address (NetItem: 地址, POST, COOKIE, 协议头, UA, 编码, and its headers). */
    @JvmStatic
    fun buildRequest(item: NetItem): Request {
        val r = buildRequest(item.url ?: "", item.post, item.cookie, item.header, item.ua, item.code)
        val heads = item.heads ?: return r
        return r.newBuilder().apply { heads.forEach { (k, v) -> header(k, v) } }.build()
    }
    @JvmStatic fun toRequest(item: NetItem): Request = buildRequest(item)
    @JvmStatic fun build(item: NetItem): Request = buildRequest(item)

    // ---- files ----

    /** Downloads url into file in the background; callback tells whether it was saved. */
    @JvmStatic
    fun download(url: String, file: File, callback: (Boolean) -> Unit) {
        val request = try {
            Request.Builder().url(url).header("User-Agent", DEFAULT_UA).build()
        } catch (e: Exception) {
            callback(false)
            return
        }
        base.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback(false)
            override fun onResponse(call: Call, response: Response) {
                val ok = response.use { r ->
                    if (!r.isSuccessful) false else try {
                        file.parentFile?.mkdirs()
                        r.body!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                        true
                    } catch (e: Exception) {
                        false
                    }
                }
                callback(ok)
            }
        })
    }

    // ---- user agent, headers, redirects ----

    /** userAgent, or the default one when it is empty. */
    @JvmStatic
    fun getUserAgent(userAgent: String?): String = if (userAgent.isNullOrBlank()) DEFAULT_UA else userAgent
    @JvmStatic fun processUserAgent(userAgent: String?): String = getUserAgent(userAgent)

    /**
     * Where a page sends the browser on by itself: a meta refresh url or a script's
     * location/location.href assignment or location.replace, made absolute against url; null
     * when the page has none.
     */
    @JvmStatic
    fun getRedirectUrl(url: String, html: String?): String? {
        if (html.isNullOrEmpty()) return null
        val patterns = listOf(
            Regex("<meta[^>]+http-equiv\\s*=\\s*[\"']?refresh[\"']?[^>]*content\\s*=\\s*[\"']?\\s*\\d*\\s*;\\s*url\\s*=\\s*([^\"'>\\s]+)", RegexOption.IGNORE_CASE),
            Regex("(?:window\\.|document\\.)?location(?:\\.href)?\\s*=\\s*[\"']([^\"']+)[\"']"),
            Regex("location\\.replace\\(\\s*[\"']([^\"']+)[\"']\\s*\\)")
        )
        for (p in patterns) {
            val target = p.find(html)?.groupValues?.get(1) ?: continue
            return try {
                URL(URL(url), target).toString()
            } catch (e: Exception) {
                target
            }
        }
        return null
    }

    /** "Name:value" lines (the app's 协议头 form) as OkHttp headers. */
    @JvmStatic
    fun toHeaders(text: String?): Headers {
        val b = Headers.Builder()
        text?.lines()?.forEach { line ->
            val i = line.indexOf(':')
            if (i > 0) b.add(line.substring(0, i).trim(), line.substring(i + 1).trim())
        }
        return b.build()
    }
    @JvmStatic fun parseHeaders(text: String?): Headers = toHeaders(text)
}
