/*
 * Wires handlers on a shown touch-dismiss dialog. Item taps go through SelectTagItemClick, and
 * btn0 only closes the dialog without reporting a selection.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.utils.UDialog
import com.tugoubutu.liulanqi.R

class SelectTagDialogInit(
    private val listView: TagListView,
    private val root: View,
    private val selectListener: (Int) -> Unit,
) : (UDialog.TouchDismissDialog) -> Unit {
    override fun invoke(dialog: UDialog.TouchDismissDialog) {
        listView.setOnItemClickListener(SelectTagItemClick(selectListener, dialog))
        root.findViewById<View>(R.id.btn0).setOnClickListener { dialog.dismiss() }
    }
}
