/*
 * Stores edited text as the value of the attribute item at index td1, and makes no redraw call.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

class AttrTextCallback(
    private val owner: QrGunDongMianBan
) : (String, Int) -> Unit {
    override fun invoke(t: String, td1: Int) {
        (owner.attrPanel().listView.list[td1]).value = t
    }
}
