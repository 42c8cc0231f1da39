package cn.obsavan.apps.extend.mk.data.LieBiao

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import cn.obsavan.page.ivue.listview.ListView

/**
 * The filter rows ("筛选") shown above QvPuTongLieBiao's rows: one horizontal ListView a row, whose
 * selected option is written to the row's tag before each load.
 */
class ScreenView(context: Context) : LinearLayout(context) {
    val listViews = ArrayList<ListView>()

    /** A row scrolled sideways keeps the gesture from the list around it. */
    @SuppressLint("ClickableViewAccessibility")
    val touchListener = View.OnTouchListener { v, _ ->
        v.parent?.requestDisallowInterceptTouchEvent(true)
        false
    }

    init {
        orientation = VERTICAL
    }
}
