package cn.obsavan.extend.studio.mk._layout.gundong

/**
 * Any button other than the first leaves the list untouched.
 */
class ChildDeleteConfirm(
    private val owner: QrGunDongMianBan,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(t: Int) {
        // the first dialog button removes the entry
        if (t == 0) {
            owner.childPanel().listView.removeItem(position)
        }
    }
}
