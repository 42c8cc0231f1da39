/*
 * Converts both dialog strings together with parser.toList and hands the resulting list to the
 * callback.
 */
package cn.obsavan.apps.extend.e3.run

internal class ShowInputDialog5(
        private val callback: (List<Any?>) -> Unit,
        private val parser: ERunParser
    ) : (String, String) -> Unit {
        override fun invoke(p1: String, p2: String) {
            val ret = parser.toList(p1, p2)
            callback.invoke(ret)
        }
    }
