package cn.obsavan.toolutils.manager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager with the same guard as ILinearLayoutManager. The Context is optional because
 * GridLayoutManager does not use it.
 */
open class IGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    constructor(spanCount: Int) : this(null, spanCount)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
