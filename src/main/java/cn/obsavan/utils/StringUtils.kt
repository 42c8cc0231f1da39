package cn.obsavan.utils

import android.view.View
import cn.obsavan.toolutils.StringUtilsKt
import com.blankj.utilcode.util.Utils

/**
 * String helpers used statically from Kotlin and Java. The substring forms return null when the
 * marker is missing (the "before" forms also when it stands at index 0); their bodies are the
 * statics of cn.obsavan.toolutils.StringUtilsKt, and each synonym the callers use delegates to one.
 */
object StringUtils {

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = str == null || str.isEmpty()

    @JvmStatic
    fun getString(resId: Int): String = Utils.getApp().getString(resId)

    // text before the first t
    @JvmStatic
    fun substringBefore(str: String?, t: String?): String? = StringUtilsKt.substringBefore(str, t)
    @JvmStatic fun left(str: String?, t: String?): String? = substringBefore(str, t)
    @JvmStatic fun getLeft(str: String?, t: String?): String? = substringBefore(str, t)
    @JvmStatic fun leftOf(str: String?, t: String?): String? = substringBefore(str, t)
    @JvmStatic fun getBefore(str: String?, t: String?): String? = substringBefore(str, t)
    @JvmStatic fun textBefore(str: String?, t: String?): String? = substringBefore(str, t)
    @JvmStatic fun cutText(str: String?, t: String?): String? = substringBefore(str, t)

    /** Text before the first t found from startIndex on ("https://a.b/c", 9, "/" gives "https://a.b"). */
    @JvmStatic
    fun textBefore(str: String, startIndex: Int, t: String): String? = StringUtilsKt.substringBeforeFrom(str, startIndex, t)

    /** The first count characters; null when str is shorter. */
    @JvmStatic
    fun left(str: String, count: Int): String? = StringUtilsKt.takeLeft(str, count)

    // text before the last t
    @JvmStatic
    fun substringBeforeLast(str: String?, t: String?): String? = StringUtilsKt.substringBeforeLast(str, t)
    @JvmStatic fun leftLast(str: String?, t: String?): String? = substringBeforeLast(str, t)
    @JvmStatic fun beforeLast(str: String?, t: String?): String? = substringBeforeLast(str, t)
    @JvmStatic fun getBeforeLast(str: String?, t: String?): String? = substringBeforeLast(str, t)
    @JvmStatic fun nameStem(str: String?, t: String?): String? = substringBeforeLast(str, t)
    @JvmStatic fun nameWithoutExtension(str: String?, t: String?): String? = substringBeforeLast(str, t)

    // text after the first t ("" when t ends the text)
    @JvmStatic
    fun substringAfter(str: String?, t: String?): String? =
        if (str == null || t == null) null else StringUtilsKt.substringAfter(str, t)
    @JvmStatic fun right(str: String?, t: String?): String? = substringAfter(str, t)
    @JvmStatic fun getRight(str: String?, t: String?): String? = substringAfter(str, t)
    @JvmStatic fun getAfter(str: String?, t: String?): String? = substringAfter(str, t)
    @JvmStatic fun textAfter(str: String?, t: String?): String? = substringAfter(str, t)
    @JvmStatic fun cutAfter(str: String?, t: String?): String? = substringAfter(str, t)

    // text after the last t
    @JvmStatic
    fun substringAfterLast(str: String?, t: String?): String? =
        if (str == null || t == null) null else StringUtilsKt.substringAfterLast(str, t)
    @JvmStatic fun rightLast(str: String?, t: String?): String? = substringAfterLast(str, t)
    @JvmStatic fun afterLast(str: String?, t: String?): String? = substringAfterLast(str, t)
    @JvmStatic fun extensionOf(str: String?, t: String?): String? = substringAfterLast(str, t)

    // text between the first st and the next et
    @JvmStatic
    fun substringBetween(str: String?, st: String?, et: String?): String? =
        if (str == null || st == null) null else StringUtilsKt.substringBetween(str, st, et)
    @JvmStatic fun between(str: String?, st: String?, et: String?): String? = substringBetween(str, st, et)
    @JvmStatic fun textBetween(str: String?, st: String?, et: String?): String? = substringBetween(str, st, et)

    // numbers: text that does not parse gives 0
    @JvmStatic
    fun toInt(obj: Any?): Int = StringUtilsKt.toInt(obj)
    @JvmStatic fun parseInt(obj: Any?): Int = toInt(obj)

    @JvmStatic
    fun toDouble(obj: Any?): Double = StringUtilsKt.toDouble(obj)

    @JvmStatic
    fun toFloat(obj: Any?): Float = if (obj is Long) obj.toFloat() else toDouble(obj).toFloat()

    /** A number typed as text: with a "." it becomes a Double, otherwise an Int. */
    @JvmStatic
    fun toNumber(str: String?): Any = if (str != null && str.contains(".")) toDouble(str) else toInt(str)
    @JvmStatic fun parseValue(str: String?): Any = toNumber(str)

    // regular expressions
    @JvmStatic
    fun findAllGroups(content: String, pattern: String): List<List<String>> = StringUtilsKt.findAllGroups(content, pattern)

    /** The first match: the whole match, then its groups; null when nothing matches. */
    @JvmStatic
    fun regexGroups(content: String, pattern: String): List<String>? = StringUtilsKt.findFirstGroups(content, pattern)

    /** Whole-text match where '*' stands for any run of characters and the rest is literal. */
    @JvmStatic
    fun matchWildcard(text: String, rule: String): Boolean {
        val regex = rule.split("*").joinToString(".*") { Regex.escape(it) }
        return Regex(regex, RegexOption.IGNORE_CASE).matches(text)
    }

    /** A line of a rule list that is a comment ("//..." or "#..."). */
    @JvmStatic
    fun isComment(line: String): Boolean {
        val t = line.trim()
        return t.startsWith("//") || t.startsWith("#")
    }

    /** Text that starts with a URL scheme, such as "http://" or "m:". */
    @JvmStatic
    fun isUrl(str: String?): Boolean =
        str != null && Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://").containsMatchIn(str.trim())

    // escaping: a backslash before each unescaped delimiter
    @JvmStatic
    fun escape(text: String?, delimiter: String?): String = StringUtilsKt.escapeDelimiter(text, delimiter)
    @JvmStatic fun escapeQuotes(text: String?, delimiter: String?): String = escape(text, delimiter)
    @JvmStatic fun escapeEndTag(text: String?, endTag: String?): String = escape(text, endTag)

    /** str with the range start..end replaced by insert ("abcdef", "X", 2, 4 gives "abXef"). */
    @JvmStatic
    fun replaceRange(str: String, insert: String, start: Int, end: Int): String = StringUtilsKt.insertAt(str, insert, start, end)

    /** Focuses view when focus is set, then opens (isClose false) or closes the keyboard for target. */
    @JvmStatic
    fun showInput(view: View, focus: Boolean, target: View, isClose: Boolean) {
        if (focus) view.requestFocus()
        DimenUtils.hideKeyboard(target.context, target, isClose)
    }
}
