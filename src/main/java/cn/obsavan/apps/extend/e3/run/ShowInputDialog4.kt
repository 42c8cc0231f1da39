/*
 * Receives two strings from a dialog, converts only the first with parser.toList, and forwards the
 * list.
 */
package cn.obsavan.apps.extend.e3.run

internal class ShowInputDialog4(
        private val callback: (List<Any?>) -> Unit,
        private val parser: ERunParser
    ) : (String, String) -> Unit {
        override fun invoke(p1: String, p2: String) {
            val ret = parser.toList(p1)
            callback.invoke(ret)
        }
    }
