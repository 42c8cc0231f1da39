package cn.obsavan.apps.extend.kr.mk_card

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.utils.recycler_adapter_touchhelper.DragSwipeCallback
import com.tugoubutu.liulanqi.R
import java.util.Collections

/**
 * Rows of a KrCardData: one variable each, indented by its level, with its value and the row
 * buttons (btnPut, btnUp, btnDown, btnMore, btnDelete). Clicks on the value and the buttons go to
 * the adapter's ItemChildClickListener, which KrCardData sets. Rows can be dragged to reorder.
 */
class MkVarListAdapter(layoutId: Int, private val list: MutableList<MkVarListItem>) :
    ListAdapter(layoutId, list), DragSwipeCallback.OnItemMoveListener {

    /**
     * Stores a value edited in the row itself (new text, row position). The rows here show the value
     * as plain text and edit it through the value click, so this adapter does not call it.
     */
    var valueSetter: ((String, Int) -> Unit)? = null

    /** While false the rows keep their buttons in place (no swipe to reveal them). */
    private var swipeEnabled = true

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    fun attachTo(view: RecyclerView) {
        bindToRecyclerView(view)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Collections.swap(list, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun convert(holder: ListViewHolder, item: Any?) {
        val row = item as MkVarListItem
        holder.setText(R.id.ttName, "　".repeat(row.level) + row.name)
        holder.setText(R.id.value, row.value)
        if (!swipeEnabled && holder.itemView.scrollX != 0) holder.itemView.scrollTo(0, 0)
        holder.addOnClickListener(R.id.value, R.id.btnPut, R.id.btnUp, R.id.btnDown, R.id.btnMore, R.id.btnDelete)
    }
}
