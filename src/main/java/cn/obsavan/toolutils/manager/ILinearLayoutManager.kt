package cn.obsavan.toolutils.manager

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager that survives a list changed without a matching notify: the layout pass is
 * logged and skipped instead of crashing ("Inconsistency detected"). The context is not needed.
 */
open class ILinearLayoutManager(context: Context? = null) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("ILinearLayoutManager", e)
        }
    }
}
