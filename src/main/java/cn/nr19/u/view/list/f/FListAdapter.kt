package cn.nr19.u.view.list.f

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder

/**
 * The adapter of an FListView: rows are FListItems bound like ListItemAdapter rows, each inflated
 * from layouts[styleType] (FvHistory: 0 a record, 1 a day header).
 */
open class FListAdapter(data: MutableList<out FListItem?>, vararg val layouts: Int) :
    @Suppress("UNCHECKED_CAST") ListItemAdapter(layouts[0], data as MutableList<ListItem>) {

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as? FListItem ?: return super.getItemViewType(position)
        return item.styleType
    }

    override fun createDefaultViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val layout = layouts.getOrElse(viewType) { layouts[0] }
        return MyItemBaseViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }
}
