/*
 * Java sees these Kotlin names as statics of StringExt. A top-level function and an extension with
 * the same name and parameter types compile to the same static JVM signature, so each top-level
 * form with such a twin gets an @JvmName ending in Of. Kotlin callers still write the plain name.
 */
@file:JvmName("StringExt")

package cn.obsavan.toolutils

import android.util.Log

// Kotlin entry points (top-level and extension forms) for the string helpers whose bodies are the
// statics in StringUtilsKt. Each name the files import from cn.obsavan.toolutils is declared once
// here; synonyms delegate to the same body, so the rules (null when a marker is missing, a match at
// index 0 gives null for the "before" forms...) are those of StringUtilsKt.

fun isEmpty(str: CharSequence?): Boolean = str == null || str.length == 0
/**
 * A member always wins over an extension, so on a non-null String the built-in isEmpty() runs.
 * This one is reached only through a String? receiver, where null counts as empty.
 */
fun String?.isEmpty(): Boolean = StringUtilsKt.isEmpty(this)
/**
 * This goes through the CharSequence form above, which checks null and length itself rather than
 * in StringUtilsKt.
 */
fun isEmptyText(str: CharSequence?): Boolean = isEmpty(str)
fun String?.isEmptyStr(): Boolean = StringUtilsKt.isEmpty(this)

@JvmName("isBlankOf")
fun isBlank(str: String?): Boolean = StringUtilsKt.isBlank(str)
fun String?.isBlank(): Boolean = StringUtilsKt.isBlank(this)
fun String?.isBlankStr(): Boolean = StringUtilsKt.isBlank(this)

@JvmName("substringBeforeOf")
fun substringBefore(str: String?, t: String?): String? = StringUtilsKt.substringBefore(str, t)
/**
 * When imported, this takes precedence over Kotlin's own substringBefore, which returns the whole
 * string on a missing marker rather than null. It also takes a null receiver or marker.
 */
fun String?.substringBefore(t: String?): String? = StringUtilsKt.substringBefore(this, t)
fun String?.substringLeft(t: String?): String? = StringUtilsKt.substringBefore(this, t)
fun String?.textLeft(t: String?): String? = StringUtilsKt.substringBefore(this, t)
fun getLeft(str: String?, t: String?): String? = StringUtilsKt.substringBefore(str, t)
/**
 * These forms need a non-null receiver and marker, unlike the substringBefore family, so nullable
 * text has to be checked before the call.
 */
fun String.textAfter(t: String): String? = StringUtilsKt.substringAfter(this, t)
fun String?.textBeforeLast(t: String?): String? = StringUtilsKt.substringBeforeLast(this, t)
fun String.textAfterLast(t: String): String? = StringUtilsKt.substringAfterLast(this, t)
fun String.textBetween(st: String, et: String?): String? = StringUtilsKt.substringBetween(this, st, et)

@JvmName("substringBeforeLastOf")
fun substringBeforeLast(str: String?, t: String?): String? = StringUtilsKt.substringBeforeLast(str, t)
fun String?.substringBeforeLast(t: String?): String? = StringUtilsKt.substringBeforeLast(this, t)
fun beforeLast(str: String?, t: String?): String? = StringUtilsKt.substringBeforeLast(str, t)

@JvmName("substringBeforeFromOf")
fun substringBeforeFrom(str: String, startIndex: Int, t: String): String? = StringUtilsKt.substringBeforeFrom(str, startIndex, t)
fun String.substringBeforeFrom(startIndex: Int, t: String): String? = StringUtilsKt.substringBeforeFrom(this, startIndex, t)

@JvmName("substringAfterOf")
fun substringAfter(str: String, t: String): String? = StringUtilsKt.substringAfter(str, t)
fun String.substringAfter(t: String): String? = StringUtilsKt.substringAfter(this, t)
fun String.substringRight(t: String): String? = StringUtilsKt.substringAfter(this, t)

@JvmName("substringAfterLastOf")
fun substringAfterLast(str: String, t: String): String? = StringUtilsKt.substringAfterLast(str, t)
fun String.substringAfterLast(t: String): String? = StringUtilsKt.substringAfterLast(this, t)
fun String.substringRightLast(t: String): String? = StringUtilsKt.substringAfterLast(this, t)

@JvmName("substringBetweenOf")
fun substringBetween(str: String, st: String, et: String?): String? = StringUtilsKt.substringBetween(str, st, et)
fun String.substringBetween(st: String, et: String?): String? = StringUtilsKt.substringBetween(this, st, et)

fun String.takeLeft(count: Int): String? = StringUtilsKt.takeLeft(this, count)

fun String.matchesPattern(patternStr: String): Boolean = StringUtilsKt.matchesPattern(this, patternStr)
fun String.findFirstGroups(pattern: String): List<String>? = StringUtilsKt.findFirstGroups(this, pattern)
fun String.extractFileName(): String? = StringUtilsKt.extractFileName(this)

@JvmName("parseColorOf")
fun parseColor(colorString: String): Int = StringUtilsKt.parseColor(colorString)
fun String.parseColor(): Int = StringUtilsKt.parseColor(this)

@JvmName("escapeDelimiterOf")
fun escapeDelimiter(text: String?, delimiter: String?): String = StringUtilsKt.escapeDelimiter(text, delimiter)
/**
 * The text and the delimiter may both be null, but the declared result is a non-null String.
 */
fun String?.escapeDelimiter(delimiter: String?): String = StringUtilsKt.escapeDelimiter(this, delimiter)

@JvmName("escapeJsonOf")
fun escapeJson(value: String): String = StringUtilsKt.escapeJson(value)
fun String.escapeJson(): String = StringUtilsKt.escapeJson(this)

@JvmName("toIntOf")
fun toInt(obj: Any?): Int = StringUtilsKt.toInt(obj)
/**
 * With a receiver typed as Int, Long or another Number, the member toInt() is chosen instead, so
 * this runs only where the static type is Any? or another non-Number type.
 */
fun Any?.toInt(): Int = StringUtilsKt.toInt(this)
fun Any?.toIntValue(): Int = StringUtilsKt.toInt(this)

@JvmName("toDoubleOf")
fun toDouble(obj: Any?): Double = StringUtilsKt.toDouble(obj)
fun Any?.toDouble(): Double = StringUtilsKt.toDouble(this)
fun Any?.toDoubleValue(): Double = StringUtilsKt.toDouble(this)

fun joinArgs(vararg args: Any?) = StringUtilsKt.joinArgs(*args)

/** Writes this text and the values after it, comma-joined, to the debug log. */
fun String.log(vararg args: Any?) {
    // For example, "a".log(1, null) writes "a,1,null" under the tag liulanqi, since joinToString
    // prints null as null. With no arguments, only the text is written.
    Log.d("liulanqi", if (args.isEmpty()) this else this + "," + args.joinToString(","))
}

/** Property form of isEmpty(): true for null or "". */
val String?.isEmpty: Boolean
    /**
     * The getter of a property named isEmpty compiles to isEmpty(String), the same JVM signature
     * as the String?.isEmpty() extension above, so it is renamed. Kotlin callers write
     * text.isEmpty without parentheses.
     */
    @JvmName("isEmptyProperty") get() = StringUtilsKt.isEmpty(this)
