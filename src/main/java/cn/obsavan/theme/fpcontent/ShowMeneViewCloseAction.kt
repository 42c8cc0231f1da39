/*
 * Callback that closes the given touch-dismiss dialog when invoked.
 */
package cn.obsavan.theme.fpcontent

import cn.obsavan.utils.UDialog

internal class ShowMeneViewCloseAction(private val dialog: UDialog.TouchDismissDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
