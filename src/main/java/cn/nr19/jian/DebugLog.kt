/*
 * Sends messages to Logcat under the "Jian" tag, log at info level and d at debug level, and
 * copies each message as a line into cache. escape turns text into the body of a quoted Jian
 * string.
 */
package cn.nr19.jian

import android.util.Log

/**
 * 调试输出。log/d 写入 Logcat，并在 cache 中保留最近的输出文本。
 */
object DebugLog {

    private const val TAG = "Jian"
    private const val MAX_CACHE = 8192

    /** 最近的输出，换行分隔 */
    var cache = ""
        private set

    private fun join(vararg msg: Any?): String = msg.joinToString(" ") { it.toString() }

    @JvmStatic
    fun log(vararg msg: Any?) {
        val s = join(*msg)
        Log.i(TAG, s)
        // takeLast keeps only the newest MAX_CACHE characters, so older output falls off the
        // front, possibly in the middle of a line.
        cache = (cache + s + "\n").takeLast(MAX_CACHE)
    }

    @JvmStatic
    fun d(vararg msg: Any?) {
        val s = join(*msg)
        Log.d(TAG, s)
        cache = (cache + s + "\n").takeLast(MAX_CACHE)
    }

    /**
     * 转义成 Jian 字符串字面量的内容（不含两侧引号）：\ " 换行 回车 制表。
     */
    @JvmStatic
    fun escape(str: String): String {
        val sb = StringBuilder()
        for (c in str) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
