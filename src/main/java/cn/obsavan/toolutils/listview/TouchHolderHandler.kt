package cn.obsavan.toolutils.listview

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper

/**
 * Adapts clickItemTouchHelper to a function, handing it each holder to start a drag.
 */
private class TouchHolderHandler(private val clickItemTouchHelper: ItemTouchHelper):(RecyclerView.ViewHolder)->Unit{

    override fun invoke(holder: RecyclerView.ViewHolder) {
        clickItemTouchHelper.startDrag(holder)
    }

}
