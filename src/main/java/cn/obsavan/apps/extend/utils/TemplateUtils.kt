package cn.obsavan.apps.extend.utils

/**
 * Fills "{key}" placeholders in module text (MKV.upValue): each key is looked up through the
 * given function, and a placeholder whose key gives null is left as written.
 */
object TemplateUtils {
    private val placeholder = Regex("\\{([^{}]+)\\}")

    fun replace(text: String, lookup: (String) -> String?): String {
        return placeholder.replace(text) { m -> lookup(m.groupValues[1]) ?: m.value }
    }
}
