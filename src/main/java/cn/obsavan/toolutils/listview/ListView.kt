/*
 * A RecyclerView that keeps its rows in a CopyOnWriteArrayList and refreshes its ItemAdapter as a
 * whole list on the UI thread after each change. applyAdapter, or reload, which wraps this.list in
 * a fresh ItemAdapter, must run before the click setters and refreshes take effect. Until then
 * nAdapter is null and they do nothing. Touches are observed but never intercepted, and only their
 * raw coordinates are recorded.
 */
package cn.obsavan.toolutils.listview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.obsavan.page.ivue.listview.StaggeredScrollListener
import cn.wellalix.widget.elemDebug.ViewEventAdapter
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager
import com.blankj.utilcode.util.ThreadUtils
import app.list.ClickRouter
import java.util.concurrent.CopyOnWriteArrayList

open class ListView(context : Context,attrs:AttributeSet?) : RecyclerView(context,attrs) {
    companion object {
        const val NO_MODE = 0
    }

    var list:CopyOnWriteArrayList<ListRow> = CopyOnWriteArrayList<ListRow>()

    /**
     * These hold the raw screen coordinates of the latest event seen by the item touch listener.
     * They update on every intercepted event, not only on presses.
     */
    var downX = 0f
    var downY = 0f
    /**
     * linear wins over staggeredGrid and lays rows out horizontally; with neither, a grid is used.
     * The layout manager gets columnCount as passed, while the stored field is raised to at least
     * 1, so 0 stores 1.
     */
    fun applyAdapter(适配器: ItemAdapter, columnCount: Int = 1, linear: Boolean = false, staggeredGrid:Boolean = false) {
        when {
            linear -> {
                layoutManager = ILinearLayoutManager(context).apply {
                    orientation = RecyclerView.HORIZONTAL
                }
            }
            staggeredGrid -> {
                val manager = IStaggeredGridLayoutManager(
                    columnCount,
                    RecyclerView.VERTICAL
                ).apply {
                    gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
                }
                layoutManager = manager
                addOnScrollListener(StaggeredScrollListener(manager))
            }
            else -> {
                layoutManager = IGridLayoutManager(context,columnCount)
            }
        }
        this.columnCount = if (columnCount < 1) 1 else columnCount
        nAdapter = 适配器
        this.adapter = 适配器

        // Binding happens after both nAdapter and adapter are set, then one refresh makes the rows
        // already in list appear.
        nAdapter!!.bindToRecyclerView(this)



        overScrollMode = OVER_SCROLL_NEVER
        nAdapter!!.notifyDataSetChanged()
    }


    var nAdapter: ItemAdapter? = null
    var enableTouchSort = false  //是否开启滑动排序

    init {
        this.addOnItemTouchListener(object : OnItemTouchListener{
            // Returning false lets every gesture pass on to the children and to scrolling.
            override fun onInterceptTouchEvent(
                rv: RecyclerView,
                e: MotionEvent
            ): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

        })
        //关闭条目变更动画
        if (itemAnimator is SimpleItemAnimator) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        overScrollMode = OVER_SCROLL_NEVER
        // This runs after the field initializer, so sorting is enabled on every instance.
        enableTouchSort =  true
    }

    /**
     * Only the row at index id becomes selected, and an id outside the list clears all selections.
     * The refresh is posted 50 ms later.
     */
    fun selectItem(id:Int){
        for((i, item) in list.withIndex()){
            item.selected = i == id
        }
       ThreadUtils.runOnUiThreadDelayed(Runnable { re() },50)
    }


    fun setOnItemClickListener(listener: (ListAdapter, View, Int) -> Unit) {
        nAdapter?.apply {
            setOnItemClickListener(ClickRouter(listener, 12))
        }
    }

    fun setOnItemLongClickListener(listener: (ListAdapter, View, Int) -> Boolean) {
        nAdapter?.apply {
            setOnItemLongClickListener(ViewEventAdapter(listener, 7))
        }
    }


    // --------------- 设置数据源操作 --------------- ↓

    /** 添加数据源 */
    fun addItem(item:ListRow) {
        list.add(item)
        this.re()
    }

    /** 清空数据源 */
    fun clearItems(){
        list.clear()
        ThreadUtils.runOnUiThread(Runnable { re() })
    }

    /** 替换数据源 */
    fun set(ls:List<ListRow>){
        // clearItems posts its own refresh, so two refreshes are scheduled around the refill.
        clearItems()
        list.addAll(ls)
        this.re()
    }

    /** 移除一条数据 */
    fun removeItem(position: Int) {
        // A position outside the list throws IndexOutOfBoundsException from removeAt, unlike
        // getItem, which returns null.
        list.removeAt(position)
        this.re()
    }

    /** 获取某个位置的Item */
    fun getItem(position: Int): ListRow? {
        if (position >= list.size || position < 0) return null
        return list[position]
    }



    var columnCount = 1 //列数可设置

    var searchTmpList :List<ListRow>?=null


    fun reload(viewType:Int, columnCount: Int = 1, linear: Boolean = false){
        applyAdapter(ItemAdapter(viewType,this.list),columnCount,linear,false)
    }

    /** 刷新RV视图 (加载到UI线程)*/
    fun re() {
        ThreadUtils.runOnUiThread(Runnable { nAdapter?.notifyDataSetChanged() })
    }

    /** 刷新RV视图 (加载到UI线程)*/
    fun re(i:Int){
        ThreadUtils.runOnUiThread(PositionRunnable(this,i))
    }


}
