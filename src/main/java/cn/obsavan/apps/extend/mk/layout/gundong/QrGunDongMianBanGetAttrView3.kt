/*
 * Callback that writes the Boolean's string form, "true" or "false", into the attribute item at
 * the given position.
 */
package cn.obsavan.apps.extend.mk.layout.gundong

internal class QrGunDongMianBanGetAttrView3(
    private val outer: ScrollPanel
) : (Boolean, Int) -> Unit {
    override fun invoke(item: Boolean, position: Int) {
        this.outer.attrPanel().getListView().items[position].setValue(item.toString())
    }
}
