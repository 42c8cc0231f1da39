/*
 * A privacy-dialog close handler that ignores the button index and does nothing.
 */
package cn.obsavan.page.settings


internal object PrivacyDialogClosedNoop : (Int) -> Unit {
    override fun invoke(button: Int) {
    }
}
