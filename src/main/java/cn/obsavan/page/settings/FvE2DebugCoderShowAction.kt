/*
 * Given a dialog, it first points the vue's callback at a wrapper that dismisses that dialog, then
 * loads the code.
 */
package cn.obsavan.page.settings

import android.app.Activity
import android.app.Dialog

class FvE2DebugCoderShowAction(
    private val vue: FvE2DebugCoderVue,
    private val code: String,
    private val callback: (String) -> Unit
) : (Dialog, Activity) -> Unit {
    override fun invoke(dialog: Dialog, ctx: Activity) {
        vue.callback = FvE2DebugCoderShowCallback(dialog, callback)
        vue.setCode(code)
    }
}
