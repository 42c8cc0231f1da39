/*
 * Dismisses the dialog on every result but forwards only non-null text, so a cancel just closes
 * it.
 */
package cn.obsavan.page.settings

import android.app.Dialog

internal class FvE2DebugCoderShowCallback(
    private val dialog: Dialog,
    private val callback: (String) -> Unit
) : (String?) -> Unit {
    override fun invoke(s: String?) {
        dialog.dismiss()
        if (s != null) {
            callback(s)
        }
    }
}
