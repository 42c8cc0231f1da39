/*
 * Converts the integer reported by a list dialog with parser.toList and forwards the list to the
 * callback.
 */
package cn.obsavan.apps.extend.e3.run

internal class ShowListDialog2(
        private val callback: (List<Any?>) -> Unit,
        private val parser: ERunParser
    ) :
        (Int) -> Unit {
        override fun invoke(p1: Int) {
            val ret = parser.toList(p1)
            callback.invoke(ret)
        }
    }
