/*
 * Holds menu items as a list of EON and shows them in a grid through a MenuAdapter. setupAdapter
 * must run first: it creates the adapter and layout manager, and both set overloads return early
 * while no adapter exists. Adapter notifications are posted through App.runOnActivity.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import cn.obsavan.apps.App
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.NodeStr

class QvListView(
        context: Context, attrs: AttributeSet?):RecyclerView(context,attrs) {

    var nList = ArrayList<EON>()

    var nAdapter: MenuAdapter? = null
    var enableTouchSort = true
    var columnCount = 1

    init {
        overScrollMode = OVER_SCROLL_NEVER
        // Never intercepts (returns false); it only stores the raw screen coordinates of each
        // event it sees into downX and downY.
        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
    }

    fun addItem(e: EON){
        nList.add(e)
        val i = nList.size-1
        App.runOnActivity {

            nAdapter?.notifyItemInserted(i)
        }
    }

    var downX = 0f
    var downY = 0f
    fun setupAdapter(layoutId: Int,cn: Int) {
        columnCount = cn
        nAdapter = MenuAdapter(layoutId, nList).apply {
            title = ""
            selectedIndex = -1
        }

        // Counts below 2 give one column; e.g. 0 or 1 gives 1, 4 gives 4, while columnCount keeps
        // the raw value.
        val showColumnCount = if (cn <= 1) 1 else cn
        layoutManager = IGridLayoutManager(showColumnCount)

        setAdapter(nAdapter)
        nAdapter!!.bindToRecyclerView(this)
        overScrollMode = OVER_SCROLL_NEVER

        refresh()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refresh() {
        App.runOnActivity {
            nAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * EON entries are kept, NodeStr entries are wrapped via EON(value), and any other type is
     * dropped; then the whole grid is redrawn.
     */
    fun set(datas: ARR){
        if(nAdapter == null)return;
        nList.clear()
        for(n in datas){
            if(n is EON){
                nList.add(n)
            }else if (n is NodeStr){
                nList.add(EON(n.value))
            }
        }
        refresh()
    }

    /**
     * Unlike the ARR overload, this sends no notification, so the caller must call refresh for the
     * grid to update.
     */
    fun set(data: List<EON>) {
        if(nAdapter == null)return;
        nList.clear()
        nList.addAll(data)
    }

}
