/*
 * Adapts a single-string dialog result to the list callback by converting it with parser.toList.
 */
package cn.obsavan.apps.extend.e3.run

internal class ShowInputDialog1(
        private val callback: (List<Any?>) -> Unit, private val parser: ERunParser) :
        (String) -> Unit {
        override fun invoke(it: String) {
            val ret = parser.toList(it)
            callback.invoke(ret)
        }
    }
