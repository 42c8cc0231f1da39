package cn.obsavan.toolutils.listview

import android.text.Html
import android.widget.TextView
import com.tugoubutu.liulanqi.R

/**
 * The adapter of the toolutils ListView: every row is inflated from layoutResId and shows its
 * ListRow's "name" and "msg" in the views R.id.name and R.id.msg where the layout has them.
 * Subclasses bind more by overriding convert(holder, ListRow); childClickIds names the child views
 * whose clicks they report through setOnItemChildClickListener.
 */
open class ItemAdapter(layoutResId: Int, list: MutableList<ListRow>) : ListAdapter(layoutResId, list) {

    @JvmField
    var childClickIds: IntArray? = null

    /** Name and msg are shown as HTML unless this is false. */
    @JvmField
    var useHtml = true

    open fun convert(holder: ListViewHolder, item: ListRow) {
        (holder.getViewOrNull(R.id.name) as? TextView)?.text = if (useHtml) Html.fromHtml(item.getName()) else item.getName()
        (holder.getViewOrNull(R.id.msg) as? TextView)?.text = if (useHtml) Html.fromHtml(item.getString("msg") ?: "") else item.getString("msg") ?: ""
        childClickIds?.let { holder.addOnClickListener(*it) }
    }

    override fun convert(holder: ListViewHolder, item: Any?) {
        convert(holder, item as ListRow)
    }
}
