/*
 * Copies a string into the value of the list entry at index i.
 */
package cn.obsavan.extend.studio.mk._layout.biaoqianji

internal class AttrListSetter(private val owner: QrBiaoQianKuai) : (String, Int) -> Unit {

    override fun invoke(t: String, i: Int) {
        owner.listContainer().listView.list.get(i).value = t
    }

}
