/*
 * Lays out rows by item type, with one header row and one footer row around the data and an empty
 * row standing in while there is no data. Positions run header (only when it has children), then
 * data, then footer. getItemCount, getItemViewType and onBindViewHolder all derive from the same
 * counts, so they must change together. Binding shifts each position back by the header count
 * before ListAdapter's convert, so subclasses see data indices. Header, footer and empty rows each
 * hold one shared view and are never bound.
 */
package cn.obsavan.toolutils.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A ListAdapter whose rows take the layout added for their item type (MultiItemEntity.itemType),
 * with one header row and one footer row (each a vertical LinearLayout of the views added) around
 * the data, and an empty view while data is empty.
 */
abstract class MultiItemAdapter(data: List<*>?) : ListAdapter(0, data) {
    private val layouts = HashMap<Int, Int>()
    /**
     * Kept apart from ListAdapter's empty view because setEmptyView is overridden; only
     * getEmptyViewCount reads it.
     */
    private var emptyView: View? = null
    private var useEmpty = true
    var headerLayout: LinearLayout? = null
    var footerLayout: LinearLayout? = null
    var headAndEmptyEnable = false
    var footAndEmptyEnable = false

    fun addItemType(type: Int, layoutResId: Int) {
        layouts[type] = layoutResId
    }

    fun isUseEmpty(use: Boolean) {
        useEmpty = use
    }

    override fun setEmptyView(view: View?) {
        emptyView = view
        notifyDataSetChanged()
    }

    /**
     * Every count and type below branches on this, which is 1 only while an empty view is set,
     * useEmpty is on and data has no rows.
     */
    fun getEmptyViewCount(): Int = if (emptyView != null && useEmpty && data.isEmpty()) 1 else 0

    /**
     * The whole header is one row however many views it holds; ListAdapter's click handlers also
     * subtract this, so they report data indices.
     */
    override fun getHeaderLayoutCount(): Int = if ((headerLayout?.childCount ?: 0) > 0) 1 else 0

    fun getFooterLayoutCount(): Int = if ((footerLayout?.childCount ?: 0) > 0) 1 else 0

    fun addHeaderView(view: View) {
        val layout = headerLayout ?: LinearLayout(view.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            headerLayout = this
        }
        layout.addView(view)
        // Only the first view makes the header row appear, so only it needs a full refresh; later
        // views go inside the existing row.
        if (layout.childCount == 1) notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        if (getEmptyViewCount() == 1) {
            // For example, an empty list with a header and headAndEmptyEnable gives 1 + 1 + 0 = 2
            // rows; 3 data rows with a header and footer give 1 + 3 + 1 = 5.
            return 1 + (if (headAndEmptyEnable) getHeaderLayoutCount() else 0) +
                    (if (footAndEmptyEnable) getFooterLayoutCount() else 0)
        }
        return getHeaderLayoutCount() + data.size + getFooterLayoutCount()
    }

    override fun getItemViewType(position: Int): Int {
        val head = getHeaderLayoutCount()
        if (getEmptyViewCount() == 1) {
            val shownHead = if (headAndEmptyEnable) head else 0
            return when {
                position < shownHead -> HEADER_VIEW
                position == shownHead -> EMPTY_VIEW
                else -> FOOTER_VIEW
            }
        }
        // With a header and 3 data rows, position 0 is the header, 1 to 3 map to data[0..2], and 4
        // is the footer.
        if (position < head) return HEADER_VIEW
        val p = position - head
        if (p >= data.size) return FOOTER_VIEW
        return (data[p] as? MultiItemEntity)?.itemType ?: 0
    }

    override fun createDefaultViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
        ListViewHolder(LayoutInflater.from(parent.context).inflate(layouts[viewType] ?: layoutResId, parent, false))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = when (viewType) {
            HEADER_VIEW -> headerLayout
            FOOTER_VIEW -> footerLayout
            EMPTY_VIEW -> emptyView
            else -> return super.onCreateViewHolder(parent, viewType)
        }!!
        (view.parent as? ViewGroup)?.removeView(view)
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        when (holder.itemViewType) {
            HEADER_VIEW, FOOTER_VIEW, EMPTY_VIEW -> return
        }
        // Subtracting the header count lets getItem, convert and the load-more check against
        // data.size - 1 work on data indices.
        super.onBindViewHolder(holder, position - getHeaderLayoutCount())
    }

    companion object {
        /**
         * Types passed to addItemType must differ from these three, or their rows would be taken
         * for header, footer or empty rows.
         */
        private const val HEADER_VIEW = 0x10000111
        private const val FOOTER_VIEW = 0x10000333
        private const val EMPTY_VIEW = 0x10000556
    }
}
