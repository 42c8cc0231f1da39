/*
 * A terms-dialog close handler that accepts any button index and takes no action.
 */
package cn.obsavan.page.settings


internal object TermsDialogClosedNoop : (Int) -> Unit {
    override fun invoke(button: Int) {
    }
}
