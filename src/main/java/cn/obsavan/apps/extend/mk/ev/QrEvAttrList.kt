/*
 * A single-column RecyclerView whose adapter, nAdapter, is built over the view's own AttrItem
 * list. A touch listener stores the raw screen position of each touch in downX and downY. Other
 * code can look items up safely by index or ask for a refresh that runs through App.runOnUi.
 */
package cn.obsavan.apps.extend.mk.ev

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.utils.IGridLayoutManager

class QrEvAttrList(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * nAdapter wraps this same list, so changes made here appear once the list is refreshed.
     */
    val list = ArrayList<AttrItem>()
    val nAdapter = AttrListAdapter(list);

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
        layoutManager = IGridLayoutManager(getContext(), 1)

        adapter = nAdapter
        nAdapter.k(this)

        // Remembers the raw position of each touch without consuming it
        val touchListener =
                object : RecyclerView.q_2() {
                    override fun c(rv: RecyclerView, e: MotionEvent): Boolean {
                        downX = e.rawX
                        downY = e.rawY
                        return false
                    }

                    override fun e(disallowIntercept: Boolean) {

                    }

                    override fun a(rv: RecyclerView, e: MotionEvent) {
                    }
                }
        q.add(touchListener)
    }

    /**
     * Any index outside 0 until list.size, such as -1 or list.size, gives null instead of
     * throwing.
     */
    fun getItemAt(position: Int): AttrItem? {
        if(position >= 0 && position < list.size)
        return list[position]
        return null
    }

    /**
     * These hold the raw coordinates of the latest touch and stay 0 until the first touch arrives.
     */
    var downX = 0f
    var downY = 0f

    fun refreshList()
    {

        App.runOnUi {
            nAdapter.a.b()
        }


    }
}
