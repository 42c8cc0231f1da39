package cn.obsavan.apps.extend.mk._manban.sousuo

import android.view.View
import android.widget.EditText
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.utils.ViewUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.tugoubutu.liulanqi.R

/**
 * Row clicks of the button editor in QrSouSuoMianBan.showItemEditDialog (kind 0, the only one it
 * builds): the 视图 row (type 0) picks a module through the host's menu; a typed row starts editing
 * its value in place.
 */
class ListItemClickListener(
    private val listView: EdListView,
    private val owner: QrSouSuoMianBan,
    private val kind: Int
) : ListAdapter.ItemClickListener {
    override fun onItemClick(adapter: ListAdapter?, view: View?, position: Int) {
        val item = listView.list.getOrNull(position) ?: return
        if (item.type == 0) {
            owner.host.showMenu(listView.downX, ViewUtils.getY(view), item.value) {
                listView.setItemValue(position, it)
            }
            return
        }
        val valueView = adapter?.getViewByPosition(position, R.id.value)
        if (valueView is EditText) {
            valueView.requestFocus(); KeyboardUtils.showSoftInput(valueView)
        }
    }
}
