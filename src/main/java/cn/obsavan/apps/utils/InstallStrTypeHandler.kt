package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.KuoZhanSql

internal class InstallStrTypeHandler(
    private val tips: Boolean,
    private val callback: (KuoZhanSql) -> Unit,
    private val str: String
) : (String, String) -> Unit {
    /**
     * The two known tags install content; any other tag installs the original str. The search engine
     * path always passes true instead of tips.
     */
    override fun invoke(typeEon: String, content: String) {
        when (typeEon) {
            "\u0444\u03a6" -> {
                ExtendUtils.installByType(1, content, tips, callback)
            }

            "\u03c5\u0444" -> {
                ExtendUtils.installSearchEngine(content, true, callback)
            }

            else -> {
                ExtendUtils.installByType(1, str, tips, callback)
            }
        }
    }
}
