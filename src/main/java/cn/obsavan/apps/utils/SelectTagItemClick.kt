/*
 * Handles a tag-list item click by passing only the position to the listener, ignoring the view
 * and item, and then dismissing the dialog.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.utils.UDialog

class SelectTagItemClick(
    private val selectListener: (Int) -> Unit,
    private val dialog: UDialog.TouchDismissDialog,
) : (View?, Int, ListItem) -> Unit {
    override fun invoke(item: View?, position: Int, listItem:ListItem) {
        selectListener.invoke(position)
        dialog.dismiss()
    }
}
