/*
 * Binds PageItem groups to rows that expand in place. A selected group gets the down arrow, a
 * child ListView from callback.createGroupList appended as the row's second child, and
 * callback.bindGroupList to fill it for that pageId. An unselected group loses that child again.
 * Because rows are recycled, the child-count checks keep at most one child list per row.
 */
package cn.obsavan.page.settings

import android.view.ViewGroup
import android.widget.LinearLayout
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListViewHolder

class GroupAdapter(
    val callback: GroupCallback,
    data: MutableList<PageItem>
) : ListAdapter(R.layout.fv_extend_group_item, data) {

    override fun convert(helper: ListViewHolder?, item: Any?) {
        val a0 = item as PageItem?
        if (helper != null && a0 != null) {
            helper.setText(R.id.name, a0.title)
            helper.setImageResource(R.id.ic1, if (a0.selected) R.mipmap.xia else R.mipmap.you)
            val convertView = helper.convertView
            // an expanded group shows its child list as the second child of the item layout
            if (convertView is LinearLayout) {
                if (a0.selected) {
                    // A list is added only when the row has just its header, so rebinding an
                    // already expanded row reuses the existing list.
                    if (convertView.getChildCount() == 1) {
                        convertView.addView(callback.createGroupList())
                    }
                    (convertView.getChildAt(1) as? ListView)?.let{
                        callback.bindGroupList(a0.pageId, it)}
                    // Rows get 15dp of bottom padding only while expanded; the padding goes back
                    // to 0 when the child list is removed.
                    convertView.setPadding(0, 0, 0, DimenUtils.dp(15))
                } else if (!a0.selected) {
                    // Removal happens only when exactly two children exist, so a collapsed row
                    // that was never expanded is left alone.
                    if (convertView.getChildCount() == 2) {
                        convertView.removeViewAt(1)
                        convertView.setPadding(0, 0, 0, 0)
                    }
                }
            }
        }
    }

    override fun createDefaultViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        return super.createDefaultViewHolder(parent, viewType)
    }

    /**
     * Supplied by the page. createGroupList must return a new ListView each time, because it is
     * attached to a row.
     */
    interface GroupCallback {
        fun createGroupList(): ListView
        fun bindGroupList(pageId: Long, listView: ListView)
    }
}
