package cn.obsavan.apps.luyou.ad

/**
 * Adblock-style rule lines: parse(line) { reg -> } turns a rule into an AdReg (pattern r, option flags g,
 * domains gn, lookup key k, the line itself a; w = 1 for an "@@" exception), and parse(url) turns a
 * request address into the AdRuleSet the rules are looked up by. An element hiding rule ("##") gives an
 * AdReg with only its selector e and domains gn set; comments give nothing.
 */
object RuleParser {
    private val TOKEN = Regex("[a-z0-9%]{3,}")
    private val OPTIONS = Regex("^[\\w~,=|.\\-]+$")

    // Type codes of AdManager's option flags: 1 script, 3 image, 5 stylesheet, 9 media, D document.
    private val TYPES = mapOf(
        "script" to "1", "image" to "3", "stylesheet" to "5", "media" to "9",
        "document" to "D", "subdocument" to "D"
    )

    // The flag that forbids a type: each type code is followed by its "~" form.
    private val NOT = mapOf("1" to "2", "3" to "4", "5" to "6", "9" to "A", "D" to "E")

    // A word's lookup key: a positive hash, so 0 stays the key of rules without a word.
    fun key(token: String): Long {
        var h = 1125899906842597L
        for (c in token) h = 31 * h + c.code
        return (h and Long.MAX_VALUE).coerceAtLeast(1L)
    }

    fun typeOf(url: String): String {
        val path = url.substringBefore('?').substringBefore('#').substringAfter("://")
        val ext = if (path.contains('/')) path.substringAfterLast('/').substringAfterLast('.', "") else ""
        return when (ext.lowercase()) {
            "js" -> "1"
            "png", "jpg", "jpeg", "gif", "webp", "bmp", "svg", "ico" -> "3"
            "css" -> "5"
            "mp4", "m3u8", "ts", "mp3", "m4a", "webm", "flv" -> "9"
            "", "html", "htm", "php", "asp", "aspx", "jsp" -> "D"
            else -> "0"
        }
    }

    fun parse(url: String): AdRuleSet {
        val set = AdRuleSet()
        set.url = url
        set.host = url.substringAfter("://", "").substringBefore('/').substringBefore('?').substringBefore(':')
        set.type = typeOf(url)
        TOKEN.findAll(url.lowercase()).forEach { set.keys.add(key(it.value)) }
        return set
    }

    fun parse(rule: String, callback: (AdReg) -> Unit) {
        val line = rule.trim()
        if (line.isEmpty() || line.startsWith("!") || line.startsWith("[")
            || line.contains("#@#") || line.contains("#?#")) return
        val reg = AdReg()
        reg.a = line
        // An element hiding rule "host##selector" gives its selector in e and its domains in gn.
        if (line.contains("##")) {
            reg.gn = line.substringBefore("##").replace(',', '|')
            reg.e = line.substringAfter("##")
            if (reg.e.isNotEmpty()) callback(reg)
            return
        }
        var body = line
        if (body.startsWith("@@")) {
            reg.w = 1
            body = body.substring(2)
        }
        val d = body.lastIndexOf('$')
        if (d > 0 && OPTIONS.matches(body.substring(d + 1))) {
            val g = StringBuilder()
            for (o in body.substring(d + 1).split(',')) {
                val not = o.startsWith("~")
                val name = o.removePrefix("~").lowercase()
                when {
                    name.startsWith("domain=") -> reg.gn = name.substring(7)
                    name == "third-party" -> g.append(if (not) "G" else "F")
                    name == "first-party" -> g.append(if (not) "F" else "G")
                    TYPES.containsKey(name) -> {
                        val c = TYPES.getValue(name)
                        g.append(if (not) NOT.getValue(c) else c)
                    }
                }
            }
            reg.g = g.toString()
            body = body.substring(0, d)
        }
        if (body.isEmpty()) return
        reg.r = body
        reg.k = keyOf(body)
        callback(reg)
    }

    // The rule's longest word that any address it matches holds as a whole word; 0 when it has none
    // (regular expressions, words next to "*" or at an open end).
    private fun keyOf(pattern: String): Long {
        if (pattern.length > 1 && pattern.startsWith("/") && pattern.endsWith("/")) return 0L
        val p = pattern.lowercase()
        var best: String? = null
        for (m in TOKEN.findAll(p)) {
            val s = m.range.first
            val e = m.range.last + 1
            if (s == 0 || p[s - 1] == '*') continue
            if (e >= p.length || p[e] == '*') continue
            if (best == null || m.value.length > best.length) best = m.value
        }
        return best?.let { key(it) } ?: 0L
    }
}
