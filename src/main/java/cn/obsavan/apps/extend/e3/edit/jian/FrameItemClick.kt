/*
 * Handles taps in the frame's list. An item with id -11 opens the help view in a bottom dialog
 * prepared by FrameHelpSetup. Every other item is added to the frame.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import android.content.Context
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.settings.FvE3Help

internal class FrameItemClick(
    val context: Context,
    val frame: KrJianObjSelDialogUtils.Frame
): Function3<View?, Int, ListItem, Unit> {
    override fun invoke(
        view: View?,
        position: Int,
        item: ListItem
    ) {
        item.apply {
            if(id == -11){
                val help = FvE3Help(context)
                Widget.showBottomDialog(help, false, -1, -1, FrameHelpSetup(help, frame))
            }else{
                // Non-help items must be the frame's own ListItem type, otherwise this cast
                // throws.
                frame.addItem(this as KrJianObjSelDialogUtils.Frame.ListItem)
            }
        }
    }
}
