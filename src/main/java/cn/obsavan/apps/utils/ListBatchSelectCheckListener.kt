package cn.obsavan.apps.utils

import android.widget.CheckBox

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView



internal class ListBatchSelectCheckListener(val listView: ListView, val check: CheckBox)
    : Function2<Boolean, Int, Unit> {

    override fun invoke(isChecked: Boolean, index: Int) {
        // Set first, so that the select-all check below sees the list with this change.
        listView.getItem(index)?.isSelected = isChecked

        // The select-all box is checked only for a non-empty list whose items are all selected
        var isAll = false
        // An empty list never enters the loop, so isAll stays false.
        for(it in listView.list) {
            if (!it.isSelected) {
                isAll = false
                break
            }
            isAll = true
        }

        if(check.isChecked != isAll) {
            check.isChecked = isAll
        }
    }
}
