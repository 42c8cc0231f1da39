/*
 * Shows ListRow names in a grid whose column count follows the width given to updateLayout. The
 * list and each row's selected flag are changed from outside, and re rebinds every cell on the UI
 * thread. The adapter reads list directly, so a change to it needs a call to re to appear.
 */
package cn.obsavan.dkplayer.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.toolutils.listview.ListRow
import com.blankj.utilcode.util.ThreadUtils
import com.tugoubutu.liulanqi.R

/**
 * The player's episode list: one cell per row name, the current one highlighted; a tap hands the
 * position to cutListener.
 */
class PlayList(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    val list = ArrayList<ListRow>()
    var cutPlayItemPositoin = 0
    var cutListener: ((Int) -> Unit)? = null

    init {
        layoutManager = GridLayoutManager(context, 1)
        adapter = RowAdapter()
    }

    /** Fits as many 120dp columns as the width holds, at least one. */
    fun updateLayout(width: Int) {
        // At density 2.0 a cell is 240px, so a width of 1000 gives 4 columns, and any width under
        // 240 still gives 1.
        val cell = (120 * resources.displayMetrics.density).toInt()
        (layoutManager as GridLayoutManager).spanCount = maxOf(1, width / cell)
    }

    fun re() {
        // Rebinding every cell also refreshes the highlight colours. Posting to the UI thread lets
        // this be called from any thread.
        ThreadUtils.runOnUiThread { adapter?.notifyDataSetChanged() }
    }

    inner class RowAdapter : Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val tv = TextView(parent.context)
            val pad = (8 * resources.displayMetrics.density).toInt()
            tv.setPadding(pad, pad, pad, pad)
            tv.gravity = Gravity.CENTER
            tv.maxLines = 1
            return object : ViewHolder(tv) {}
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val row = list[position]
            val tv = holder.itemView as TextView
            tv.text = row.getName()
            // The highlight comes from each row's own selected flag, not from cutPlayItemPositoin.
            tv.setTextColor(if (row.selected) context.getColor(R.color.select) else Color.WHITE)
            tv.setOnClickListener {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after the list shifts. A cell being removed reports a negative
                // position, which is ignored.
                val p = holder.bindingAdapterPosition
                if (p >= 0) cutListener?.invoke(p)
            }
        }
    }
}
