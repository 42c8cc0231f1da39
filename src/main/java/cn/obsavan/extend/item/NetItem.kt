/*
 * Describes a fetch request (url, POST body, cookie, headers, UA, encoding, mode, and qishi and
 * dizheng, which both default to 1) and converts it to and from EON. toEON writes only non-default
 * fields, and inin restores the defaults for absent ones, so the two round-trip. heads and pn_max
 * are not part of that form.
 */
package cn.obsavan.extend.item

import cn.nr19.jian.`object`.EON

import java.io.Serializable
import java.util.Locale

import okhttp3.Headers

class NetItem : Serializable {

    var url: String? = null

    var post: String? = null

    var cookie: String? = null

    var header: String? = null

    var ua: String? = null

    // code
    var code: String? = null

    var qishi = 1

    var dizheng = 1

    constructor()
    {}

    var heads: Headers? = null

    /**
     * @param str  输入eon或读源码(
     */
    constructor(str: String) {
        // An empty string leaves every field at its default.
        if (str.isEmpty()) return
        var obj = str
        // Strips the "读源码(" wrapper that toString(true) adds: for "读源码({...})", substring(4,
        // length - 1) leaves "{...}".
        if (str.startsWith("读源码(")) obj = str.substring(4, str.length - 1)

        val eon = EON(obj)
        this.inin(eon)
    }

    var mode = 0


    constructor(mode: Int, url: String) {
        this.mode = mode
        this.url = url
    }


    fun inin(obj: EON) {
        // Mode matching ignores case; a missing or unknown value falls back to 0.
        mode = when (obj.getStr("模式")?.uppercase(Locale.ROOT) ?: "") {
            "JSOUP" -> 0
            "OKHTTP" -> 1
            "WEB" -> 2
            else -> 0
        }
        this.url = obj.getStr("地址")
        // The upper-case key is preferred; the lower-case key is only a fallback.
        this.post = obj.getStr("POST") ?: obj.getStr("post")
        this.code = obj.getStr("编码")
        this.cookie = obj.getStr("COOKIE") ?: obj.getStr("cookie")
        this.header = obj.getStr("协议头") ?: obj.getStr("header")
        this.ua = obj.getStr("UA") ?: obj.getStr("ua")
        this.qishi = obj.getInt("起始") ?: 1
        this.dizheng = obj.getInt("递增") ?: 1
    }

    constructor(obj: EON) {
        inin(obj)
    }


    var pn_max = 0

    @Suppress("unused")
    fun toEON(): EON {
        val eon = EON()

        // Mode 0 is the default and is omitted, which matches the fallback in inin.
        if (mode != 0) {
            eon["模式"] = when (mode) {
                1 -> "OKHTTP"
                2 -> "WEB"
                else -> "JSOUP"
            }
        }
        if (!url.isNullOrEmpty())
            eon["地址"] = url!!
        if (!code.isNullOrEmpty()) {
            eon["编码"] = code!!
        }
        if (!post.isNullOrEmpty()) {
            eon["POST"] = post!!
        }
        if (!cookie.isNullOrEmpty()) {
            eon["COOKIE"] = cookie!!
        }
        if (!ua.isNullOrEmpty()) {
            eon["UA"] = ua!!
        }

        if (!header.isNullOrEmpty()) {
            eon["协议头"] = header!!
        }
        if (qishi != 1)
            eon["起始"] = qishi

        if (dizheng != 1) {
            eon["递增"] = dizheng
        }
        return eon
    }

    override fun toString(): String {
        return toEON().toString()
    }

    fun toString(isFuns: Boolean): String {
        return if (isFuns) "读源码($this)" else toString()
    }

}
