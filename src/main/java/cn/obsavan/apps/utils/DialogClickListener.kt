/*
 * Routes a dialog button click by mode: mode 0 treats target as an IntRef for the colour tool
 * confirm action, and any other mode treats it as an EdListView.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import cn.nr19.u.view.list.list_ed.EdListView
import kotlin.jvm.internal.Ref

class DialogClickListener(
    val dialog: Dialog,
    val callback: Function1<*, *>,
    val target: Any,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> Widget.ShowColorToolsActions.确认(dialog, callback, target as Ref.IntRef, v)
            else -> WidgetDialogActions.onConfirmClick(dialog, callback, target as EdListView, v)
        }
    }
}
