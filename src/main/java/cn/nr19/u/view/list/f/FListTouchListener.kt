package cn.nr19.u.view.list.f

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Records where each touch on an FListView lands (downX, nDownPositionY), so row menus open at the
 * touch point. Never takes the touch.
 */
class FListTouchListener(private val listView: FListView) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        listView.downX = e.rawX
        listView.nDownPositionY = e.rawY
        return false
    }
}
