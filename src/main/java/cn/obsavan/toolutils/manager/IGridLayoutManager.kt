package cn.obsavan.toolutils.manager

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** GridLayoutManager that logs and skips a layout pass over a list changed without notify. */
open class IGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {
    constructor(spanCount: Int) : this(null, spanCount)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("IGridLayoutManager", e)
        }
    }
}
