/*
 * Parses and classifies URL strings and links pulled from pages. It turns an opening HTML tag into
 * a CSS selector, reports media links with their type through a callback, and validates URLs. It
 * also pulls out the host, root domain, extension or last path segment, and resolves relative
 * links against a base. No state is kept, so calls can come in any order. Methods feed each other:
 * isStreamUrl uses getProtocol, getExtension and isVideoUrl, getRootDomain uses getHost,
 * resolveUrl checks its base with getProtocol, and the aliases at the end forward to these.
 */
package cn.obsavan.utils

import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.toolutils.substringBeforeFrom
import cn.obsavan.toolutils.substringBeforeLast
import cn.obsavan.toolutils.substringBetween
import cn.obsavan.toolutils.toInt
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Pattern

/**
 * Holds no fields; every result depends only on the arguments.
 */
object UrlUtils {
    /**
     * Reads only the first tag of html: the tag name is the text between "<" and the first space,
     * or ">" when there is no space. Any id attribute adds "#" parts; only with no id do the
     * non-blank class words add "." parts. For example, `<div class="a b">x</div>` gives
     * "div.a.b".
     */
    @JvmStatic
    fun htmlToSelector(html: String): String {
        if (html == "") return ""
        // The ">" is added back so that a tag without attributes, such as "<p>", still has an end
        // for the fallback on the next line.
        var go = (html.substringBefore(">")+">")
        var elements = go.substringBetween("<"," ")?:go.substringBetween("<",">")?:return ""
        var cls = go.substringBetween("class=\"","\"")
        var id = go.substringBetween("id=\"","\"")

        // With spaces in the id, each piece is appended as its own "#" part.
        if (id != null) {
            if (id.contains(" ")) {
                id.split(" ").forEach {
                    elements += "#${it.replace(" ","")}"
                }
            }else elements += "#$id"
        }else if (cls != null && cls.isNotEmpty() && cls.replace(Regex("\\s"),"").isNotEmpty()) {
            if (cls.contains(" ")) {
                cls.split(" ").filter { it.isNotBlank() }.forEach {
                    elements += ".${it.replace(" ","")}"
                }
            }else elements += ".${cls.replace(" ","")}"
        }
        return elements
    }

    /**
     * Calls link0(url, type) at most once, and not at all when no listed extension is found. The
     * extension search starts at index 1, so a link beginning with ".mp4" is not matched there.
     */
    fun handleMediaLink(link:String,qx:String?=null,link0:((String,String)->Unit)) {
        if(link.contains("=http")) {
            var yl = "http"+ (link.substringAfter("=http")?:return)
            dispatchMediaLink(yl,link0)
            return
        }else if(link.startsWith("rtmp")) {
            link0.invoke(decodeUrl(link),"rtmp")
            return
        }
        val vArray: List<String> = listOf("m3u8","mp4","avi","wmv","rmvb","rm","mkv","f4v","flv","mp3","flac")
        for (video in vArray) {
            val keyIndex = link.indexOf('.'+video,1)
            if(keyIndex==-1) continue
            val valueIndex = (".$video").length+keyIndex
            if(valueIndex==link.length) {
                link0.invoke(decodeUrl(link),video)
                break
            }else {
                val split = link.substring(valueIndex,valueIndex+1)
                if(split=="?" || split=="&" || split=="#") {
                    var yl = if(split=="?" || link.substring(0,valueIndex).contains("?")) decodeUrl(link) else decodeUrl(link.substring(0,valueIndex))
                    link0.invoke(yl,video)
                }
                // The loop stops at the first extension found, whatever follows it, so list order
                // decides which extension is tested. For ".rmvb", "rmvb" is tried before "rm".
                break
            }
        }
    }
    /**
     * Works like handleMediaLink, but "mp3" and "flac" are not recognised. Each recursive call
     * gets a string at least one character shorter, so the "=http" recursion always ends.
     */
    fun dispatchMediaLink(link:String,link0:((String, String) -> Unit)) {

        if(link.contains("=http")) {
            var yl = "http"+(link.substringAfter("=http")?:return)
            dispatchMediaLink(yl,link0)
            return
        }else if(link.startsWith("rtmp")) {
            link0.invoke(decodeUrl(link),"rtmp")
            return
        }

        val vArray: List<String> = listOf("m3u8","mp4","avi","wmv","rmvb","rm","mkv","f4v","flv",)

        for (video in vArray) {
            val keyIndex = link.indexOf('.'+video,1)
            if(keyIndex==-1) continue
            val valueIndex = (".$video").length+keyIndex
            if(valueIndex==link.length) {
                link0.invoke(decodeUrl(link),video)
                break
            }else {
                val split = link.substring(valueIndex,valueIndex+1)
                if(split=="?") {
                    link0.invoke(decodeUrl(link),video)
                    break
                }else if(split=="&" || split=="#") {
                    var yl = if(link.substring(0,valueIndex).contains("?")) link else link.substring(0,valueIndex)
                    link0.invoke(decodeUrl(yl),video)
                }
                break
            }
        }
    }

    fun extractDomain(url: String?): String? {
        if (url == null || url.isEmpty()) {
            return null
        }
        val withoutProtocol = url.substringAfter("://")
        val firstSegment = withoutProtocol.substringBefore("/")
        return if (!firstSegment.isNullOrEmpty() && firstSegment.replace("\\s", "").isNotEmpty()) {
            firstSegment
        } else {
            withoutProtocol
        }
    }

    fun isValidUrl(url: String?): Boolean {
        if(url==null) return false
        // 定义合法URL的正则表达式
        val validUrlRegex = "^(\\w+://)?([-\\w]+\\.)+[a-zA-Z]{1,5}(:[0-9]{1,6})?(/.*)*$"

        // 定义合法URL的特殊正则表达式
        val validSpecialUrlRegex = "^((https?)|(rtmp)|(rtsp)|(file))://.*$"
        // 定义合法URL的IP地址的正则表达式
        val validIpUrlRegex = "^(\\w+://)?([0-9]{1,3}\\.){3}[0-9]{1,3}(:[0-9]{1,4})?(/.*)*$"

        val isNotValid = url.trim { it <= ' ' }.matches(Regex(validUrlRegex))

        if(isNotValid) return isNotValid

        if (url.trim { it <= ' ' }.matches(Regex(validSpecialUrlRegex))) return true

        val b = url.trim { it <= ' ' }.matches(Regex(validIpUrlRegex))
        if(b) {
            var ip: String? = null
            try {
                // The pattern has one group, so the first IPv4 found in the untrimmed url is
                // taken.
                val p = Pattern.compile("([0-9]{1,3}\\.){3}[0-9]{1,3}")
                val matcher = p.matcher(url)

                // 查找匹配项
                while (matcher.find()) {
                    if(matcher.groupCount() > 0) {
                        ip = matcher.group()
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val ipAddrStr = ip!!.split(Regex("[.]"))
                .toTypedArray()
            // An octet fails if it has more than one digit and a leading "0", as in "01", or if it
            // is above 255.
            for (str in ipAddrStr) {
                if (str.length > 1 && str.substring(0, 1) == "0") {
                    return false
                }
                if (str.toInt() > 255) {
                    return false
                }
            }
        }
        return b
    }

    fun isStreamUrl(url:String?) : Boolean {
        val protocol = getProtocol(url)
        var isStream = if (!protocol.isEmpty) { // p2p tvbus p3p p7p p9p
            val streamProtocols = arrayOf("p2p", "tvbus", "p3p", "p7p", "p9p", "rtsp", "rtmp", "rtp", "rtcp", "mms", "hls")
            streamProtocols.any { s -> s.lowercase() == protocol.lowercase() }
        } else false

        if (isStream) return true

        val extension = getExtension(url)
        if(extension!=null) isStream = isVideoUrl(extension)

        return isStream
    }

    @JvmStatic
    fun getExtension(url: String?): String? {
        if(url==null) return null
        var urls = url.let { if(it.contains("?")) it.substringBeforeLast("?") else url }
        urls = urls!!.substringAfterLast( ".")
        return if(!urls.isEmpty && !urls!!.contains(".") && !urls.contains("/")) urls else null
    }

    /**
     * Decodes percent escapes and "+" as UTF-8. Malformed escapes make URLDecoder throw
     * IllegalArgumentException, and the input is then returned unchanged.
     */
    fun decodeUrl(str:String):String {
        try {
            return URLDecoder.decode(str, "utf-8")
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return str
    }

    fun getRootDomain(url: String): String {
        val domain = getHost(url)!!
        val domainParts = domain.split(".")
        return if (domainParts.size > 2) {
            domainParts.drop(domainParts.size-2).joinToString(".")
        } else {
            domain
        }
    }

    fun getLastPathSegment(url: String): String? {
        var urls = url.let { if(it.contains("?")) url.substringBefore("?") else url }
        urls = urls!!.substringAfterLast("/")
        return urls
    }

    /**
     * Removes the scheme, then the path, then the port, in that order, so "h.com:80/x" also gives
     * "h.com".
     */
    fun getHost(url: String): String? {
        if(url.isEmpty) return ""
        var urls = url
        if (urls.contains("://")) urls = url.substringAfter("://")?: urls
        if (urls.contains("/")) urls = urls.substringBefore("/") ?: urls
        if (urls.contains(":")) urls = urls.substringBefore(":") ?: urls
        return urls
    }

    fun getProtocol(url:String?): String {
        if(url.isEmpty) return ""
        val protocol = url.substringBefore(":")
        if( protocol==null || protocol.contains("/") || protocol.contains("?") || protocol.contains("=") || protocol.contains(".")) {
            return ""
        }else {
            return protocol ?: ""
        }
    }

    /**
     * Compares the whole argument with an extension, ignoring case, so callers pass an extension
     * such as "JPG", not a full URL.
     */
    fun isImageUrl(url:String) = arrayOf("png","jpg","gif","ico","jpeg").any() { it.lowercase().equals(url.lowercase()) }

    /**
     * Like isImageUrl, this expects an extension; isStreamUrl passes it the result of
     * getExtension.
     */
    fun isVideoUrl(url:String?):Boolean {
        if(url.isEmpty) return false
        return arrayOf("m3u8","flac","mp4","3gp","flv","wmv","av1", "avi","wav", "mov","ogg","flac","mky","navi", "mpeg","mpeg1","mpeg2","mpeg4", "mpg","rm","rmvb","rmvp", "mkv","f4v").any {it == url!!.lowercase()}
    }

    /**
     * Anchors, empty text, "m:" links and plain words with no ".", "\", "/" or ":" are returned
     * unchanged. Only text without a scheme is joined to base.
     */
    fun resolveUrl(url: String, base: String?): String {
        var url = url
        var base = base
        if (url.startsWith("m:")) return url
        if (url.isEmpty) {
            return url
        }
        if (url.startsWith("#")) {
            return url
        }
        if (!url.contains(".") && !url.contains("\\") && !url.contains("/") && !url.contains(":")) {
            return url
        }
        if (base != null && getProtocol(base).isEmpty) {
            base = "http://$base"
        }
        var head = url.substringBefore("://")
        if (head.isEmpty) head = url.substringBefore(":?")
        if (head == null || head.isEmpty()) {
            if (url.length > 1 && url.substring(0, 2) == "//") {
                if (base != null) {
                    url = base.substringBefore("//") + url
                } else {
                    url = "http:$url"
                }
            } else if (url.substring(0, 1) == "/") {
                if (base != null) {
                    url = base.substringBeforeFrom(9, "/") + url
                }
            } else if (base != null) {
                val x = base.lastIndexOf("/")
                val urlX = StringBuilder()
                if (x == base.length - 1) {
                    urlX.append(base)
                } else {
                    if (x >= 8) {
                        val isPath = base.indexOf(".", x) == -1
                        val add = base.substring(x + 1, x + 2) != "?"
                        if (!(isPath && add)) {
                            base = base.substring(0, x)
                        }
                    }
                    urlX.append(base).append('/')
                }
                url = urlX.append(url).toString()
            } else {
                url = "http://$url"
            }
        }
        return url.replace("\\/", "/")
    }

    // ---- names other files use for the members above ----

    @JvmStatic fun getFileExt(url: String?): String? = getExtension(url)
    /**
     * These forward arguments unchanged; getFileName turns a null segment into "".
     */
    @JvmStatic fun parseExtension(url: String?): String? = getExtension(url)
    @JvmStatic fun isUrl(url: String?): Boolean = isValidUrl(url)
    @JvmStatic fun fixUrl(url: String, base: String?): String = resolveUrl(url, base)
    @JvmStatic fun absoluteUrl(url: String, base: String?): String = resolveUrl(url, base)
    @JvmStatic fun absolute(url: String, base: String?): String = resolveUrl(url, base)
    @JvmStatic fun join(url: String, base: String?): String = resolveUrl(url, base)
    @JvmStatic fun completeUrl(url: String, base: String?): String = resolveUrl(url, base)
    @JvmStatic fun getDomain(url: String): String = getRootDomain(url)
    @JvmStatic fun rootDomain(url: String): String = getRootDomain(url)
    @JvmStatic fun getFileName(url: String): String = getLastPathSegment(url) ?: ""
    @JvmStatic fun parseVideoType(link: String, qx: String?, link0: (String, String) -> Unit) = handleMediaLink(link, qx, link0)
    /**
     * URLEncoder form-encodes with UTF-8 and turns spaces into "+", which decodeUrl turns back.
     */
    @JvmStatic fun encode(str: String): String = java.net.URLEncoder.encode(str, "UTF-8")
    /** Adblock-style address pattern match (see RuleMatcher). */
    @JvmStatic fun matchRule(url: String, rule: String, fromStart: Boolean): Boolean = RuleMatcher.match(url, rule, fromStart)
    /**
     * Same call as matchRule.
     */
    @JvmStatic fun match(url: String, rule: String, fromStart: Boolean): Boolean = RuleMatcher.match(url, rule, fromStart)
}
