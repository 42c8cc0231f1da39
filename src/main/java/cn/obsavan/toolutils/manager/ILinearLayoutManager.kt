package cn.obsavan.toolutils.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager that survives list data changed without a matching notify: the
 * "Inconsistency detected" IndexOutOfBoundsException during layout is dropped and the next layout
 * pass redraws. The Context is optional because LinearLayoutManager does not use it.
 */
open class ILinearLayoutManager(context: Context? = null) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
