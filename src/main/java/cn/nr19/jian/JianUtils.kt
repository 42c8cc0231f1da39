/*
 * Forwards toInt to Jian.toInt, so outside callers share the script's conversion rules.
 */
package cn.nr19.jian

/**
 * Java/Kotlin 外部代码使用的取值转换
 */
object JianUtils {

    @JvmStatic
    fun toInt(v: Any?): Int = Jian.toInt(v)
}
