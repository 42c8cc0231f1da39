/*
 * Handles the choice picked from a UA row's popup menu. Edit and delete open a further dialog
 * whose result goes to UaEditCallback or UaDeleteCallback. Select closes the UA dialog and passes
 * the row's value to callback.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.UDialog
import com.tugoubutu.liulanqi.R

class UaSetupDialogCallback(
    private val position: Int,
    private val item: ListItem,
    private val dialog: UDialog.TouchDismissDialog,
    private val callback: (String) -> Unit,
    private val lv: ListView
) : (Int) -> Unit {
    // which: 0 edit, 1 select, 2 delete
    override fun invoke(which: Int) {
        when (which) {
            // Row 0 cannot be edited. Its case skips the return and falls through to the message
            // at the end.
            0 -> if (position != 0) {
                DiaUtils.showInputDefault(
                    App.getResString(R.string.编辑),
                    App.getResString(R.string.标题),
                    App.getResString(R.string.标识UA),
                    item.getName(),
                    item.getMsg(),
                    App.getResString(R.string.确定),
                    App.getResString(R.string.取消),
                    UaEditCallback(item, lv)
                )
                return
            }
            1 -> {
                dialog.dismiss()
                // A value equal to AppData.webViewCoreUa is cleared first, so callback receives an
                // empty string for it.
                if (item.getMsg() == AppData.webViewCoreUa) {
                    item.setMsg("")
                }
                callback.invoke(item.getMsg())
                return
            }
            // Row 0 also cannot be deleted. UaDeleteCallback removes the row only when it is later
            // invoked with 0.
            2 -> if (position != 0) {
                val msg = App.getResString(R.string.删除确认)
                val lis = UaDeleteCallback(item, lv, position)
                val ok = App.getResString(R.string.确定)
                val cancel = App.getResString(R.string.取消)
                DiaUtils.text(null, msg, ok, cancel, lis)
                return
            }
            else -> return
        }
        // the first entry is the default one and cannot be edited or deleted
        DiaUtils.showMessage(App.getResString(R.string.默认项目不可编辑))
    }
}
