package cn.obsavan.extend.studio.mk._layout.sousuo

/**
 * Any button other than the first leaves the list untouched.
 */
class BtnDeleteConfirm(
    private val owner: QrSouSuoMianBan,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(t: Int) {
        // the first dialog button removes the entry
        if (t == 0) {
            owner.btnPanel().listView.removeItem(position)
        }
    }
}
