/*
 * Stores a boolean, as its string form, in the attribute list entry at index.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

internal class AttrBoolSet(private val owner: QrGunDongMianBan) : (Boolean, Int)->Unit{
    override fun invoke(b: Boolean, index: Int) {
        owner.attrPanel().listView.list[index].value = b.toString()
    }
}
