/*
 * Confirmation callback that removes the child row at position only when the dialog reports 0; any
 * other result leaves the list untouched.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

internal class GetChildViewDelete(
    private val owner: QrXianXingMianBan,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        if (i == 0) {
            owner.childListEditor().listView.delete(position)
        }
    }
}
