/*
 * Writes the boolean result as its string form onto the list item at index i.
 */
package cn.obsavan.apps.extend.mk.data.LieBiao

class QrPuTongLieBiaoAttrBoolCallback(private val owner:QrPuTongLieBiao)
    : (Boolean, Int) -> Unit {

    override fun invoke(b: Boolean, i: Int) {
        owner.root.listView.itemList[i].value = b.toString()
    }
}
