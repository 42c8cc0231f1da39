/*
 * Shows a tree as a flat RecyclerView list, where each node's visible descendants follow it with a
 * higher level. expand splices a node's child list in after it, and collapse removes the following
 * deeper rows. Each list insert or removal holds the shared write lock and then tells listAdapter
 * which range changed, through App.runOnUi. Selection keeps one row flagged sel, tracked by
 * curSelPos and curSelItem. Row clicks are forwarded to clickListener.
 */
package cn.obsavan.page.ivue.listview.treelist

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import com.tugoubutu.liulanqi.R
import java.util.concurrent.locks.ReentrantReadWriteLock

@SuppressLint("NotifyDataSetChanged")
class TreeList(context: Context,attrs: AttributeSet?) : RecyclerView(context, attrs) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Visible rows in display order. It is handed to TreeListAdapter at construction, and the
     * methods below edit it in place and then notify listAdapter.
     */
    var list: ArrayList<TreeListItem> = ArrayList()
    var listAdapter = TreeListAdapter(R.layout.widget_filelist_item2,list)
    /**
     * Only the write half is kept, so it serves as a reentrant mutual-exclusion lock around list
     * edits and adapter notifications.
     */
    val lock: ReentrantReadWriteLock.WriteLock = ReentrantReadWriteLock().writeLock()

    var downX = 0f
    var downY = 0f

    /**
     * Receives true, the clicked item and its position. Its return value is ignored, because the
     * adapter listener always returns true.
     */
    var clickListener: ((isl: Boolean, item: TreeListItem,Int) -> Boolean)? = null


    init {
        adapter = listAdapter
        layoutManager = ILinearLayoutManager(context)

        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {

            }

            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                // Records the raw X of every touch seen before the rows; returning false lets the
                // touch still reach them.
                downX = event.rawX
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
        (itemAnimator)?.changeDuration = 0L
        (itemAnimator)?.addDuration = 0

        (itemAnimator)?.removeDuration = 0

        // The adapter position indexes list directly, so list must match what the adapter shows.
        listAdapter.itemClickListener = { obs, view, pos: Int ->
            clickListener?.invoke(true,list[pos],pos)
            true
        }
        listAdapter.itemLongClickListener = { obs, view, pos: Int ->
            //长按事件
            false
        }


    }

    // 刷新该组件的所有
    fun reloadAll(){
        App.runOnUi {
            lock.lock()
            try {
                listAdapter.notifyDataSetChanged()
            }finally {
                lock.unlock()
            }
        }
    }
    // 折叠某个item
    fun collapse(pos:Int) {
        // For example, a row at 2 with level 1, rows 3 and 4 at level 2 and row 5 at level 1: rows
        // 3 and 4 go, removed is 2, and the adapter is told about range (3, 2). item.child is
        // kept, so expand can restore the rows.
        var removed = 0
        lock.lock()
        try {
            val item = list[pos]
            item.isOpen = false
            // pos1 stays fixed, because each removeAt shifts the next row into it.
            var pos1 = pos + 1
            while (list.size > pos1 && list[pos1].level > item.level) {
                list.removeAt(pos1)
                removed++
            }
        } finally {
            lock.unlock()
            if (removed > 0) App.runOnUi { listAdapter.notifyItemRangeRemoved(pos + 1, removed) }
            // Rebinds the toggled row and every row after it, so its isOpen state is shown again.
            refreshRange(pos,list.size-pos)
        }
    }


    fun removeItem(pos:Int){
        App.runOnUi {
            // Collapsing first drops the node's visible descendants before the node itself.
            collapse(pos)
            lock.lock()
            try {
                list.removeAt(pos)
                // With 5 rows, removing pos 4 leaves 4 rows and nothing after it to rebind.
                if(pos < list.size) {
                    listAdapter.notifyItemRemoved(pos)
                    listAdapter.notifyItemRangeChanged(pos, list.size - pos)
                }else{
                    listAdapter.notifyItemRemoved(pos)
                }
            }finally {
                lock.unlock()
            }
        }
    }

    // 展开某个item
    fun expand(pos:Int){
        val item = list[pos]
        // An open node is collapsed first, so its children are not inserted twice. Only direct
        // children are inserted, and their level is used as stored.
        if(item.isOpen){
            collapse(pos)
        }
        var inserted = 0
        lock.lock()
        try {
            // A null child list inserts nothing and leaves isOpen unchanged.
            item.child?.let {
                item.isOpen = true
                var pos1 = pos + 1
                it.forEach {temp->
                    list.add(pos1++, temp)
                    inserted++
                }
            }
        }finally {
            lock.unlock()
            if (inserted > 0) App.runOnUi { listAdapter.notifyItemRangeInserted(pos + 1, inserted) }
            refreshRange(pos,list.size-pos)
        }
    }

    fun add(pos:Int, item:TreeListItem){
        App.runOnUi {
            lock.lock()
            try {
                list.add(pos,item)
                listAdapter.notifyItemInserted(pos)
                // Inserting at 2 into 4 rows gives size 5, so rows 3 and 4 (count 2) are rebound.
                listAdapter.notifyItemRangeChanged(pos + 1,list.size-pos-1)
            }finally {
                lock.unlock()
            }
        }
    }

    fun refreshRange(start:Int,count:Int){
        App.runOnUi {
            lock.lock()
            try{
                listAdapter.notifyItemRangeChanged(start, count)
            }finally {
                lock.unlock()
            }
        }
    }

    fun re(pos:Int){
        App.runOnUi {
            lock.lock()
            try{
                // An out-of-range position ends the block early; finally still releases the lock.
                if(pos <= -1 || pos >= list.size) return@runOnUi
                listAdapter.notifyItemChanged(pos)
            }finally {
                lock.unlock()
            }
        }
    }

    var curSelPos = 0
    var curSelItem:TreeListItem? = null

    var selectFile = false
        set(value){
            field = value
            listAdapter.selectBackColor = if(value) App.getColor(R.color.selectBack) else Color.TRANSPARENT
        }
    var selectDir = false
    var hideFile = false

    fun setSel(pos:Int){
        // curSelPos can drift after inserts or removals. If that row no longer carries sel, every
        // row is scanned and cleared.
        if(list.size > curSelPos && list[curSelPos].sel){
            list[curSelPos].sel = false
            re(curSelPos)
        }else{
            for(i in list.indices){
                if(list[i].sel){
                    list[i].sel = false
                    re(i)
                }
            }
        }
        curSelPos = pos
        curSelItem = list[pos]
        list[pos].sel = true
        re(pos)
    }
}
