/*
 * Stores a Boolean as the text "true" or "false" in the value of the attribute item at index td1.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

class AttrBoolCallback(
    private val owner: QrGunDongMianBan
) : (Boolean, Int) -> Unit {
    override fun invoke(t: Boolean, td1: Int) {
        owner.attrPanel().listView.getItem(td1).value = "$t"
    }
}
