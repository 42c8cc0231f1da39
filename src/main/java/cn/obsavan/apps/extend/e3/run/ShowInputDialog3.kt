/*
 * Turns the dialog's string result into a list via the parser and forwards it.
 */
package cn.obsavan.apps.extend.e3.run

internal class ShowInputDialog3(
    private val callback: (List<Any?>) -> Unit,
    private val parser: ERunParser
) : (String) -> Unit {
    override fun invoke(it: String) {
        val ret = parser.toList(it)
        callback.invoke(ret)
    }
}
