package cn.obsavan.utils

import kotlin.random.Random

/** md5 signs and random values used to make ids. */
object Fun {
    @JvmStatic fun getMD5(str: String): String = DimenUtils.getMd5(str)

    /** A random Int from min to max, both included. */
    @JvmStatic fun 随机数(min: Int, max: Int): Int = DimenUtils.randomInt(min, max)

    /** A random colour as "#rrggbb" text. */
    @JvmStatic fun 随机颜色(): String = DimenUtils.textIconSuffix()

    /** Eight random letters and digits. */
    @JvmStatic
    fun randomText(): String {
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        return (1..8).map { chars[Random.nextInt(chars.length)] }.joinToString("")
    }
}
