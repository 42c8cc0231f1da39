/*
 * Ends the refresh animation. The view must be a SwipeRefreshLayout, because any other view makes
 * the cast throw.
 */
package cn.obsavan.page.fv

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class StopRefreshAction(private val refreshLayout: View) : () -> Unit {
    override fun invoke() {
        stopRefreshing()
    }

    fun stopRefreshing() {
        (refreshLayout as SwipeRefreshLayout).setRefreshing(false)
    }
}
