/*
 * A RecyclerView that shows EONObject menu items through a MenuItemAdapter in a grid. setupGrid
 * must run first: it builds the adapter over nList and attaches the layout manager, and both set
 * overloads return early while nAdapter is null. After that, items are changed in nList and the
 * adapter is notified through App.withActivity, either per item or for the whole list. The touch
 * listener only records the raw touch position.
 */
package cn.obsavan.apps.extend.mk._theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.toolutils.manager.IGridLayoutManager
import java.util.ArrayList

class QvListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    var nList = ArrayList<EONObject>()
    var nAdapter: MenuItemAdapter?=null
    /**
     * Raw screen coordinates of the latest intercepted touch event, updated for every event passed
     * through, not only for presses.
     */
    var downX=0f
    var downY=0f
    init {
        overScrollMode = OVER_SCROLL_NEVER
        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // remember the raw touch position, never intercept
                downX=e.rawX
                downY=e.rawY
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
    }

    var enableTouchSort=true

    fun addItem(obj:EONObject){
        nList.add(obj)
        // Reports a row inserted at the new last index, e.g. index 2 after a third item is added.
        val pos = nList.size-1
        App.withActivity {
            nAdapter?.notifyItemInserted(pos)
        }
    }

    var columnCount = 1

    fun setupGrid(fr:Int,grid:Int){
        columnCount=grid
        nAdapter= MenuItemAdapter(fr,nList).also { adt->
            layoutManager= IGridLayoutManager(context, if(grid>1) grid else 1)
            adapter=adt
            adt.bindToRecyclerView(this)
        }

        overScrollMode = OVER_SCROLL_NEVER
        re()
    }


    @SuppressLint("NotifyDataSetChanged")
    fun re(){
        App.withActivity {
            nAdapter?.notifyDataSetChanged()
        }
    }
    /**
     * Refreshes one row; id is the adapter position.
     */
    fun re(id: Int){
        App.withActivity {
            nAdapter?.notifyItemChanged(id)
        }
    }

    fun set(datas:EONArray){
        if(nAdapter==null)return

        nList.clear()

        // Entries that are neither EONObject nor EonStrObj are dropped; strings are wrapped as
        // EONObject.
        datas.datas.forEach {
            if(it is EONObject){
                nList.add(it)
            }else if(it is EonStrObj){
                nList.add(EONObject(it.value))
            }

        }

        re()
    }

    /**
     * Replaces the list contents without notifying the adapter, so call re() afterwards to refresh
     * the view.
     */
    fun set(data:List<EONObject>){
        if(nAdapter==null)return

        nList.clear()
        nList.addAll(data)
    }

}
