/*
 * Stores text unchanged as the value of the attribute list entry at index.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

internal class AttrTextSet(private val owner: QrGunDongMianBan) : (String, Int)->Unit{
    override fun invoke(t: String, index: Int) {
        owner.attrPanel().listView.list[index].value = t
    }
}
