/*
 * Converts the entered string through parser.toList and passes the resulting list to the callback.
 */
package cn.obsavan.apps.extend.e3.run

internal class ShowInputDialog2(
    private val callback: (List<Any?>) -> Unit, private val parser: ERunParser) :
    (String) -> Unit {
    override fun invoke(it: String) {
        val ret = parser.toList(it)
        callback.invoke(ret)
    }
}
