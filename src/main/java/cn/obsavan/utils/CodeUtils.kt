package cn.obsavan.utils

/** md5 signs and random numbers for temporary file names. */
object CodeUtils {
    @JvmStatic fun hash(str: String): String = DimenUtils.getMd5(str)
    /** A random Int from min to max, both included. */
    @JvmStatic fun random(min: Int, max: Int): Int = DimenUtils.randomInt(min, max)
}
