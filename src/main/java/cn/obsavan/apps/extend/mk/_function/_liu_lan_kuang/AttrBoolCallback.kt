/*
 * Stores a boolean as text, "true" or "false", in the indexed row of the browser handler's list.
 */
package cn.obsavan.apps.extend.mk._function._liu_lan_kuang

internal class AttrBoolCallback(private val owner: BrowserFunctionHandler) : (Boolean, Int) -> Unit {
    override fun invoke(b: Boolean, index: Int) {
        owner.listCard.listView.list[index].value = b.toString()
    }
}
