package cn.obsavan.toolutils.manager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.Utils

/** The app's grid layout with spanCount columns; built without a context it takes the application's. */
open class IGridLayoutManager(context: Context?, spanCount: Int) :
    GridLayoutManager(context ?: Utils.getApp(), spanCount) {
    constructor(spanCount: Int) : this(null, spanCount)

    /** While false the list does not scroll (EdListView.setScrollEnabled). */
    var scrollEnabled = true

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()

    override fun canScrollHorizontally(): Boolean = scrollEnabled && super.canScrollHorizontally()
}
