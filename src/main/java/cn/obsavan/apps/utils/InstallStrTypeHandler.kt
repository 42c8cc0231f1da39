package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.KuoZhanSql

internal class InstallStrTypeHandler(
    private val tips: Boolean,
    private val callback: (KuoZhanSql) -> Unit,
    private val str: String
) : (String, String) -> Unit {
    /**
     * The two known tags install str0; any other tag installs the original str. The search engine
     * path always passes true instead of tips.
     */
    override fun invoke(typeEon: String, str0: String) {
        val str1 = str
        when (typeEon) {
            "\u0444\u03a6" -> {
                ExtendUtils.installByType(1, str0, tips, callback)
            }

            "\u03c5\u0444" -> {
                ExtendUtils.installSearchEngine(str0, true, callback)
            }

            else -> {
                ExtendUtils.installByType(1, str1, tips, callback)
            }
        }
    }
}
