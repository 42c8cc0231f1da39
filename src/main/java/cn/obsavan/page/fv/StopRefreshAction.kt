package cn.obsavan.page.fv

import android.view.View
import z0.e_2

/**
 * Stops the refresh spinner on the given view.
 */
class StopRefreshAction(private val refreshLayout: View) : () -> Unit {
    override fun invoke() {
        stopRefreshing()
    }

    fun stopRefreshing() {
        (refreshLayout as e_2).setRefreshing(false)
    }
}
