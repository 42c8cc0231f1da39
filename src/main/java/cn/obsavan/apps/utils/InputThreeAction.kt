/*
 * Adapts a three-text listener to the five-value input result, dropping the fourth text and the
 * checkbox state.
 */
package cn.obsavan.apps.utils

internal class InputThreeAction(val listener: (String, String, String) -> Unit) : (String, String, String, String, Boolean) -> Unit {
    override fun invoke(td0: String, td1: String, td2: String, td3: String, checked: Boolean) {
        listener.invoke(td0, td1, td2)
    }
}
