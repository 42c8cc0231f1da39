/*
 * Callback that wraps a shown TouchDismissDialog in a DialogRef for the task's dialogs, without
 * changing refCount or adding a dismiss listener.
 */
package cn.obsavan.apps.extend.e3.run

import android.view.View
import cn.obsavan.utils.UDialog
import cn.obsavan.apps.extend.ev.EvBase

class ETaskDataCreateDialog2(val view: View,val data: ERunManager.ETaskData):
    (UDialog.TouchDismissDialog) -> Unit {
    override fun invoke(it: UDialog.TouchDismissDialog) {
        if (view is EvBase) {
            val ev = view.ev
        }
        data.dialogs.add(ERunManager.ETaskData.DialogRef(it))
    }
}
