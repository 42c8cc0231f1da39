package cn.obsavan.toolutils.listview

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.k_2

/**
 * Adapts clickItemTouchHelper to a function, handing it each holder through t.
 */
private class TouchHolderHandler(private val clickItemTouchHelper: k_2):(RecyclerView.ViewHolder)->Unit{

    override fun invoke(holder: RecyclerView.ViewHolder) {
        clickItemTouchHelper.t(holder)
    }

}
