/*
 * Confirmation callback that removes the child row at position only when the result is 0; any
 * other result leaves the list unchanged.
 */
package cn.obsavan.apps.extend.mk.layout.gundong

internal class QrGunDongMianBanGetChildView2_1_2(
    private val outer: ScrollPanel,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(rs: Int) {
        if (rs != 0) {
            return
        }
        this.outer.childPanel().getListView().removeItem(position)
    }
}
