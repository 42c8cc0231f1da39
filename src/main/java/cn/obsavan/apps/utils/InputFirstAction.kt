/*
 * Adapts a one-text listener to two-text input callbacks by passing on only the first text.
 */
package cn.obsavan.apps.utils

internal class InputFirstAction(val listener: (String) -> Unit) : (String, String) -> Unit {

    override fun invoke(td0: String, td1: String) {
        listener.invoke(td0)
    }
}
