/*
 * Callback that lists a shown DialogView's dialog in the task so dismissDialogs can close it; it
 * expects a non-null dialog and leaves refCount unchanged.
 */
package cn.obsavan.apps.extend.e3.run

import android.view.View
import cn.obsavan.page.ivue.DialogView
import cn.obsavan.apps.extend.ev.EvBase

class ETaskDataCreateDialog1(val view: View,val data: ERunManager.ETaskData): (DialogView) -> Unit {
    override fun invoke(it: DialogView) {
        if (view is EvBase) {
            val ev = view.ev
        }
        data.dialogs.add(ERunManager.ETaskData.DialogRef(it.dialog!!))
    }
}
