/*
 * A RecyclerView that keeps its rows in a CopyOnWriteArrayList of ListItem and redraws them
 * through one ListItemAdapter. setupAdapter builds that adapter over list, or setupLayout installs
 * a given one with a chosen layout manager; one of them must run before enableTouchButtonSort,
 * which dereferences the adapter. Each change to list is followed by re(), which sends the adapter
 * notification through App.runOnUiThread. Selection is a single index, curSelect, whose item
 * carries isSelected, and filter() narrows list against a saved copy of its full contents.
 */
package cn.obsavan.page.ivue.listview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

open class ListView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    var TAG = ""
    /**
     * Set by setupAdapter or setupLayout; getMovementFlags reads it to decide whether a drag moves
     * only up and down or in all four directions.
     */
    var columnCount = 1

    var list = CopyOnWriteArrayList<ListItem>()
    /**
     * Full contents saved while a filter is active; null means list is unfiltered.
     */
    var searchTmpList:MutableList<ListItem>? = null


    var downX = 0F
    var downY = 0F

    /**
     * An index into list, not an id; it can fall outside list after removals, so readers check
     * list.indices first.
     */
    var curSelect = 0

    /**
     * 控制换行的
     */

    fun setupAdapter(resource: Int, column: Int = 1,linear:Boolean = false) {
        // A column count below 1, such as 0, becomes 1. With linear set the column count is
        // ignored and rows run in one horizontal line.
        columnCount = if(column<1) 1 else column
        val manager = if(linear){
            ILinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        }else{
            IGridLayoutManager(context, columnCount)
        }
        layoutManager = manager
        nAdapter = ListItemAdapter(resource, list)
        nAdapter?.bindToRecyclerView(this)
        nAdapter = nAdapter
        overScrollMode = OVER_SCROLL_NEVER
        nAdapter!!.notifyDataSetChanged()
    }

    fun insertItem(index: Int, item: ListItem) {
        list.add(index, item)
        re()
    }

    fun addItem(item: ListItem) {
        list.add(item)
        re()
    }

    fun deselectCurrent(){
        if(curSelect in list.indices){
            list[curSelect].isSelected = false
            re(curSelect)
        }
    }

    fun clearItems() {
        list.clear()
        post { re() }
    }

    fun removeItem(pos: Int) {
        list.removeAt(pos)
        re()
    }


    @Suppress("unused")
    val sel: ListItem?
        get() = if (curSelect in list.indices) list[curSelect] else null

    fun getItem(index: Int): ListItem? {
        if (index < list.size && index >= 0) {
            return list[index]
        }
        return null
    }

    fun getItemName(index: Int) :String? {
        if(list.size < 1) return null
        return if(list.size>index) list[index].name else null
    }

    fun scrollToItem(position: Int) {
        if (layoutManager is LinearLayoutManager) {
            val first = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val last = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            // A target at or above the first visible row, or past the last, is scrolled to
            // directly; otherwise its child is found by offset (first 3, position 5 gives child 2)
            // and the list scrolls by that child's top so the row reaches the top edge.
            if (position <= first || position > last) {
                scrollToPosition(position)
            } else {
                val childTop = getChildAt(position - first).top
                scrollBy(0, childTop)
            }
        }
    }

    /**
     * The first call copies list into searchTmpList and later calls filter that copy, so both
     * narrowing and widening the text work. Matching is a case-sensitive substring test: with
     * "css" and "c", text "c" keeps both and "ss" keeps only "css". Empty text restores the copy
     * and drops it.
     */
    open fun filter(text:String?) {
        if(searchTmpList == null){
            searchTmpList = ArrayList()
            searchTmpList!!.addAll(list)
        }
        list.clear()
        if(isEmpty(text)){
            list.addAll(searchTmpList!!)
            searchTmpList = null
        }else{

            searchTmpList!!.forEach {
                if(!isEmpty(it.name) && it.name.contains(text!!)){
                    list.add(it)
                }
            }
        }
        re()
    }

    fun size():Int = list.size

    fun re(){
        App.runOnUiThread{
            nAdapter?.notifyDataSetChanged()
        }
    }


    fun re(position: Int){
        App.runOnUiThread{
            nAdapter?.notifyItemChanged(position)
        }
    }

    fun set(list: List<ListItem>) {
        clearItems()
        this.list.addAll(list)
        re()
    }

    fun setSelected(position: Int) {
        deselectCurrent()
        // The position is stored even when out of range; in that case no item is marked.
        curSelect = position
        if(curSelect in list.indices){
            list[curSelect].isSelected = true
            re(curSelect)
        }
    }

    /**
     * Every item whose id matches is marked and curSelect ends on the last match; with no match
     * curSelect keeps its old value although that item was just cleared. Exceptions are caught and
     * reported by a toast.
     */
    fun setSelectedById(id: Int) {
        try {
            deselectCurrent()
            val len: Int = list.size
            for (i in 0 until len) {
                list[i].isSelected = list[i].id == id
                if (list[i].isSelected) {
                    curSelect = i
                    re(curSelect)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            App.toast("操作太快啦")
        }
    }


    fun enableTouchButtonSort(e: (() -> Unit)?){
        val clickItemTouchHelper = ItemTouchHelper(object: ItemTouchHelper.Callback(){
            // Dragging starts only through the adapter's touchListener set below, not by long
            // press.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {

                var fromPos = viewHolder.adapterPosition
                val targetPos = target.adapterPosition
                // The dragged item walks to the target by adjacent swaps, so the rows between
                // shift one place: moving from 1 to 4 swaps (1,2), (2,3), (3,4), leaving the item
                // at 4 and the rows from 2 to 4 at 1 to 3.
                if (abs(fromPos - targetPos) == 1) {
                    Collections.swap(list, fromPos, targetPos)
                } else if (fromPos > targetPos) {
                    while (fromPos > targetPos) {
                        Collections.swap(list, fromPos, --fromPos)
                    }
                } else if (fromPos < targetPos) {
                    while (fromPos < targetPos) {
                        Collections.swap(list, fromPos, ++fromPos)
                    }
                }

                nAdapter?.notifyItemMoved(viewHolder.adapterPosition,target.adapterPosition)
                return true
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
                // Runs once the drag is released, letting the caller save the new order.
                e?.invoke()
                super.clearView(recyclerView, viewHolder)
            }

            override fun onSwiped(viewHolder: ViewHolder, direction: Int) {

            }

            override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: ViewHolder
            ): Int {

                val lm = recyclerView.layoutManager
                // A horizontal linear list drags left and right, a single column up and down, and
                // a grid in all four directions. The swipe flags are ACTION_STATE_IDLE, which is
                // 0, so swiping is off.
                val dragFlags: Int = if (lm is LinearLayoutManager && lm.orientation == LinearLayoutManager.HORIZONTAL) {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                } else if (columnCount <= 1) {
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN
                } else {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
                }
                return makeMovementFlags(
                    dragFlags,
                    ItemTouchHelper.ACTION_STATE_IDLE
                )
            }
        })
        clickItemTouchHelper.attachToRecyclerView(this)
        nAdapter!!.touchListener = { holder ->
            clickItemTouchHelper.startDrag(holder)
        }
        re()
    }

    fun setupLayout(_adapter: ListItemAdapter,
                    columnCount: Int = 1,
                    linearLayout:Boolean = false,
                    waterFlowLayout:Boolean = false)
    {
        // Unlike in setupAdapter, this column count is not clamped to 1 or more.
        this.columnCount = columnCount
        when {
            linearLayout -> {
                val layoutManager = ILinearLayoutManager(context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                this.layoutManager = layoutManager
            }
            waterFlowLayout -> {
                val layoutManager = IStaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL).apply {
                    gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
                }
                this.layoutManager = layoutManager

                addOnScrollListener(StaggeredScrollListener(layoutManager))
            }
            else -> {
                this.layoutManager = IGridLayoutManager(context, columnCount)
            }
        }
        // Both the RecyclerView's adapter and nAdapter point at the given adapter, so re() and
        // drag sorting act on it.
        nAdapter = _adapter
        adapter = _adapter

        overScrollMode = OVER_SCROLL_NEVER
        nAdapter!!.notifyDataSetChanged()
    }

    companion object {
        const val DEFAULT_MODE = 0
    }


    var enableTouchSort = false

    init {
        // The listener only records where each event happened and never intercepts, so taps and
        // scrolls proceed as normal.
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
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
        run {
            // Change animations are turned off so re(position) redraws one row, as on selection,
            // without a cross-fade.
            if(itemAnimator is SimpleItemAnimator){
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }
        overScrollMode = OVER_SCROLL_NEVER
        enableTouchSort = true
    }

    /////////////adapter//////////////////////
    var nAdapter : ListItemAdapter? = null

}
