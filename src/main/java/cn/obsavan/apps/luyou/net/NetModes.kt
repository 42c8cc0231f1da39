package cn.obsavan.apps.luyou.net

/**
 * Names of the fetch modes a NetItem can use, in the order of NetItem.mode: 0 JSOUP, 1 OKHTTP,
 * 2 WEB.
 */
object NetModes {
    fun modes(): Array<String> = arrayOf("JSOUP", "OKHTTP", "WEB")
}
