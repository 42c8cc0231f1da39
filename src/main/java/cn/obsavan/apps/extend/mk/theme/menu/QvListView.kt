/*
 * A RecyclerView that shows a grid of EONObject entries through a MenuAdapter and records where
 * each touch went down. setup() must run first, because it builds the adapter over nList and sets
 * the grid layout, and both set() overloads return early until it has. Both overloads refill nList
 * in place, but only the EONArray one then schedules a refresh.
 */
package cn.obsavan.apps.extend.mk.theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.page.ivue.listview.utils.IGridLayoutManager

class QvListView:  RecyclerView{

    var nAdapter: MenuAdapter? = null
    /**
     * Raw screen coordinates of the latest touch, written by the item touch listener set up in the
     * constructor.
     */
    var downX = 0f
    var nDownY = 0f

    var nList = arrayListOf<EONObject>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){

        overScrollMode = OVER_SCROLL_NEVER

        // remembers where the last touch went down
        val md = object : OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun c(rv: RecyclerView, event: MotionEvent): Boolean {
                downX = event.rawX
                nDownY = event.rawY
                return false
            }

            override fun a(rv: RecyclerView, event: MotionEvent) {

            }
        }
        q.add(md)
    }

    /**
     * A column count of 1 or less becomes a single column, so 0 or -3 gives 1 while 4 stays 4.
     */
    fun setup(type: Int,columns: Int){

        nAdapter = MenuAdapter(type,nList)
        layoutManager = IGridLayoutManager(context,
            if(columns <= 1)
                1
            else
                columns

        )
        adapter = nAdapter
        nAdapter!!.attachRecyclerView(this)

        overScrollMode = OVER_SCROLL_NEVER

        notifyDataChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataChanged(){
        App.post {
            nAdapter?.a?.b()
        }
    }

    /**
     * EONObject entries are kept, EonStrObj entries are parsed from their value into a new
     * EONObject, and entries of any other type are dropped.
     */
    fun set(datas: EONArray){
        if (nAdapter == null) return

        nList.clear()
        datas.getDatas().forEach {
            if(it is EONObject)
                nList.add(it)
            else if(it is EonStrObj){
                nList.add(EONObject(it.value))
            }
        }

        notifyDataChanged()
    }

    /**
     * Does not call notifyDataChanged, so the caller must refresh the view after this.
     */
    fun set(data: List<EONObject>){
        if (nAdapter == null) return
        nList.clear()
        nList.addAll(data)
    }

}
