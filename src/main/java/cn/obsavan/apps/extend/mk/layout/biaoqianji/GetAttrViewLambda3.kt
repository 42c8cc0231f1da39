/*
 * Stores the flag as the text "true" or "false" in the item at index i.
 */
package cn.obsavan.apps.extend.mk.layout.biaoqianji

internal class GetAttrViewLambda3(private val owner: QrBiaoQianKuai) : (Boolean, Int) -> Unit {
    override fun invoke(z: Boolean, i: Int) {
        val item= owner.listHost().listView.items[i]
        item.value = "$z"
    }
}
