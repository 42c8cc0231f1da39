/*
 * Writes a boolean as the text "true" or "false" into the list row at index u.
 */
package cn.obsavan.extend.studio.mk._layout.biaoqianji

internal class AttrCheckedSetter(
    private val owner: QrBiaoQianKuai
) : (Boolean, Int) -> Unit {

    override fun invoke(t: Boolean, u: Int) {
        owner.listContainer().listView.itemAt(u).value = "$t"
    }
}
