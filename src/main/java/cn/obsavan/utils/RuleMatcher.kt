package cn.obsavan.utils

/**
 * Matches a url against an Adblock-style address pattern: "*" stands for any run of characters,
 * "^" for a separator (any character but a letter, digit, "_", "-", "." or "%", or the end of the
 * url), everything else for itself, case-insensitively. With fromStart the pattern must match
 * at the start of the url ("|" and "||" rules, rules that name the scheme); otherwise anywhere.
 * A trailing "|" end anchor is the caller's to strip and check.
 */
object RuleMatcher {

    @JvmStatic
    fun match(url: String, rule: String, fromStart: Boolean): Boolean {
        if (rule.isEmpty()) return true
        val sb = StringBuilder()
        if (fromStart) sb.append('^')
        var literal = StringBuilder()
        fun flush() {
            if (literal.isNotEmpty()) sb.append(Regex.escape(literal.toString()))
            literal = StringBuilder()
        }
        for (c in rule) {
            when (c) {
                '*' -> { flush(); sb.append(".*") }
                '^' -> { flush(); sb.append("(?:[^\\w\\-.%]|$)") }
                else -> literal.append(c)
            }
        }
        flush()
        return Regex(sb.toString(), RegexOption.IGNORE_CASE).containsMatchIn(url)
    }
}
