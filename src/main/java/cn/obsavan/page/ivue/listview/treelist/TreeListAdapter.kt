/*
 * Rows read the shared list directly and keep no copy, so changes to it show only after the caller
 * notifies the adapter. Click handlers are attached once per holder in onCreateViewHolder. Each
 * handler looks up its row through bindingAdapterPosition when the click happens, so a recycled
 * holder reports the row it shows now.
 */
package cn.obsavan.page.ivue.listview.treelist

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R

/**
 * Rows of a TreeList/TreeFileList: each item indented by its level, with the icState arrow on items that
 * have children (its click goes to iconClickListener, which expands or collapses), and the selected row
 * painted with selectBackColor.
 */
class TreeListAdapter(private val layoutId: Int, val list: List<TreeListItem>) :
    RecyclerView.Adapter<TreeListAdapter.Holder>() {

    var selectBackColor = Color.TRANSPARENT
    var itemClickListener: ((TreeListAdapter, View, Int) -> Unit)? = null
    var itemLongClickListener: ((TreeListAdapter, View, Int) -> Boolean)? = null
    var iconClickListener: ((TreeListAdapter, View, Int) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val icState: ImageView = view.findViewById(R.id.icState)
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        // A negative position, as for a row being removed, drops the click.
        holder.itemView.setOnClickListener { v ->
            holder.bindingAdapterPosition.takeIf { it >= 0 }?.let { itemClickListener?.invoke(this, v, it) }
        }
        holder.itemView.setOnLongClickListener { v ->
            val pos = holder.bindingAdapterPosition
            // Consumes the long press only when a listener is set and returns true; otherwise
            // returns false.
            pos >= 0 && itemLongClickListener?.invoke(this, v, pos) == true
        }
        holder.icState.setOnClickListener { v ->
            holder.bindingAdapterPosition.takeIf { it >= 0 }?.let { iconClickListener?.invoke(this, v, it) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.name.text = item.name
        // Only the left padding is set, 16dp per level, so level 2 gives 32dp and every other side
        // is reset to 0.
        holder.itemView.setPadding(DimenUtils.dp(16) * item.level, 0, 0, 0)
        holder.itemView.setBackgroundColor(if (item.sel) selectBackColor else Color.TRANSPARENT)
        // A null or empty child list both hide the arrow; INVISIBLE, unlike GONE, keeps its space
        // in the layout.
        holder.icState.visibility = if (item.child.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        holder.icState.setImageResource(if (item.isOpen) R.mipmap.xia else R.mipmap.you)
    }
}
