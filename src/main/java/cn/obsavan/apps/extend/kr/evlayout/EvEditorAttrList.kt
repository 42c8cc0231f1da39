/*
 * Shows a single-column RecyclerView over `list`, which it owns and shares with the
 * EvEditorAdapter built on it, so edits to `list` appear only after a notify call such as
 * refreshAdapter, which runs a full refresh through App.runUi. A touch listener only watches: it
 * stores the raw screen position of each intercepted event in downX/downY and never consumes the
 * event.
 */
package cn.obsavan.apps.extend.kr.evlayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.utils.IGridLayoutManager

class EvEditorAttrList(
    context: Context, attrs: AttributeSet?): RecyclerView(context, attrs) {

    val list = ArrayList<AttrItem>()

    val nAdapter: EvEditorAdapter
    init {
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = IGridLayoutManager(context, 1)

        nAdapter = EvEditorAdapter(list)

        adapter = nAdapter


        nAdapter.attachTo(this@EvEditorAttrList)


        // remember where the touch started, used to place popup menus
        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, evt: MotionEvent): Boolean {
                downX = evt.rawX
                downY = evt.rawY
                // Returning false leaves every gesture to the rows and to scrolling.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, evt: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(b: Boolean) {
            }
        })
    }
    /**
     * These are declared after init, but the listener writes them only on later touches, so the 0f
     * initializers never overwrite a stored position.
     */
    var downX = 0f
    var downY = 0f



    fun getItemAt(i: Int): AttrItem? {
        // Returns null for an out-of-range index, for example -1 or list.size, instead of
        // throwing.
        return if(i>=0&&i<list.size) list[i] else null
    }
    fun refreshAdapter(){
        App.runUi {
            nAdapter.notifyDataSetChanged()
        }
    }


}
