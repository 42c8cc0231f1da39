/*
 * Hands Pw.request a SelImageViewAction built from the activity and callback; the picker opens
 * only when that action is run.
 */
package cn.obsavan.apps.utils

import cn.obsavan.ativitity.MainActivity
import cn.obsavan.utils.pw.Pw

internal class SelImageViewHandler(
    private val callback: (String) -> Unit
) : (MainActivity) -> Unit {
    override fun invoke(activity: MainActivity) {
        Pw.request(SelImageViewAction(activity, callback))
    }
}
