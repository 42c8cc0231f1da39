package cn.obsavan.toolutils.manager

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/** The app's staggered grid with spanCount columns (vertical unless orientation says otherwise). */
open class IStaggeredGridLayoutManager @JvmOverloads constructor(spanCount: Int, orientation: Int = VERTICAL) :
    StaggeredGridLayoutManager(spanCount, orientation)
