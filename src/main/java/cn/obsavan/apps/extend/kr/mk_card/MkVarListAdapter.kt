package cn.obsavan.apps.extend.kr.mk_card

import android.view.View
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.utils.recycler_adapter_touchhelper.DragSwipeCallback
import com.tugoubutu.liulanqi.R

/**
 * The rows of KrCardData (kz_mk_varlist_item_v): each variable's name, indented by its level with a
 * tree mark (└ for the last child, ├ otherwise), and its value. Clicks on the value and on the row
 * buttons go to the child-click listener; a drag moves a row (DragSwipeCallback).
 */
class MkVarListAdapter(layoutResId: Int, val items: MutableList<MkVarListItem>) :
    ListAdapter(layoutResId, items), DragSwipeCallback.OnItemMoveListener {

    /** Stores an edited value for a row: the new text and the row's position. */
    var valueSetter: ((String, Int) -> Unit)? = null

    @set:JvmName("swipeEnabledSet")
    var swipeEnabled = true

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    override fun convert(holder: ListViewHolder, item: Any?) {
        val row = item as MkVarListItem
        val prefix = StringBuilder()
        if (row.level > 0) {
            for (i in 1 until row.level) prefix.append(if (row.parentIsEof) "  " else "│ ")
            prefix.append(if (row.isEOF) "└ " else "├ ")
        }
        // An unnamed row is a script row; only its value is shown.
        holder.setText(R.id.ttName, prefix.toString() + row.name)
        holder.getView<View>(R.id.ttName).visibility =
            if (row.name.isEmpty() && row.level == 0) View.GONE else View.VISIBLE
        holder.setText(R.id.value, row.value)
        holder.addOnClickListener(R.id.value, R.id.btnPut, R.id.btnUp, R.id.btnDown, R.id.btnMore, R.id.btnDelete)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition !in items.indices || toPosition !in items.indices) return
        items.add(toPosition, items.removeAt(fromPosition))
        notifyItemMoved(fromPosition, toPosition)
    }
}
