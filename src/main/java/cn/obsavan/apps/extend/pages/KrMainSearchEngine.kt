/*
 * Shows an editable, reorderable list of search entries in a RecyclerView and exports them as an
 * EONArray. Each SearchItem's state selects its row: state 0 is a read-only summary, state 2 shows
 * editable fields for its type, and state 1 is a trailing placeholder. The adapter binds rows and
 * attaches text watchers, onFieldEdited writes edits back into the shared list, and an
 * ItemTouchHelper lets summary rows be dragged but never onto the placeholder. At construction
 * ensureSentinelItems guarantees at least one entry plus a final placeholder, and getObj skips
 * placeholders when exporting.
 */
package cn.obsavan.apps.extend.pages
import cn.obsavan.apps.extend.kr.KR

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.page.ivue.MyEditText
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import com.tugoubutu.liulanqi.R
import java.util.Collections

@SuppressLint("ViewConstructor")
class KrMainSearchEngine(context: Context, override var fileData: KR.FileData) : LinearLayout(context), KR {

    override fun reset() {
    }

    override fun getDefaultPath(): String {
        return fileData.fullPath
    }

    /**
     * Assigned in init before the layout is inflated, because ListView is an inner class that
     * needs this outer instance.
     */
    val listView: ListView

    inner class ListView(context: Context) : RecyclerView(context) {

        /**
         * The adapter reads this same list, so any change to it needs a matching notify call
         * (addItem or re) before the rows update.
         */
        val list: ArrayList<SearchItem> = ArrayList()

        /**
         * The layouts are given in the order that makes them view types 0 to 4, which are the
         * values SearchItem.getItemType returns.
         */
        private val adapter: SearchEngineAdapter = SearchEngineAdapter(list, R.layout.kr_main_search_engine_, R.layout.kr_main_search_engine_1, R.layout.kr_main_search_engine_2,
            R.layout.kr_main_search_engine_3, R.layout.kr_main_search_engine_4)

        val adapater: SearchEngineAdapter
            get() = adapter

        fun addItem(item: SearchItem){
            list.add(item)
            // The index is read before the UI-thread block so the insert notification uses this
            // item's position even if the block runs later.
            val pos = list.size - 1
            App.runOnUiThread { adapater.notifyItemInserted(pos) }
        }

        init {
            adapter.onItemChildClickListener = SearchItemClickListener(this, this@KrMainSearchEngine)
            adapter.onItemClickListener = DispatchListener(this, this@KrMainSearchEngine, 0)
            // Maps the edited view's id to the matching SearchItem field; edits from any other
            // view id are ignored, and position indexes the list directly.
            adapter.onFieldEdited = { text, view, position ->
                val item = list[position]
                when (view.id) {
                    R.id.tdName -> item.name = text
                    R.id.tdUrl -> item.url = text
                    R.id.tdPost -> item.post = text
                    R.id.tdEn -> item.encoding = text
                }
            }
            overScrollMode = OVER_SCROLL_NEVER
            super.setAdapter(adapter)
            layoutManager = ILinearLayoutManager(context)
            // Only records the raw screen coordinates of each event seen during interception;
            // returning false never consumes a touch.
            addOnItemTouchListener(object: RecyclerView.OnItemTouchListener {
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
            adapter.bindToRecyclerView(this)
        }

        fun re(){
            App.runOnUiThread { adapater.notifyDataSetChanged() }
        }

        fun re(pos: Int){
            // Out-of-range positions are dropped, e.g. -1 or list.size, so no notification is sent
            // for them.
            if(pos < 0 || pos >= list.size) return
            App.runOnUiThread { adapater.notifyItemChanged(pos) }
        }

        var downX = 0f

        var downY = 0f
    }

    /**
     * Worked cases: an empty list becomes [editing, placeholder]; a single summary item is
     * switched to editing and a placeholder appended; a lone placeholder is left as it is.
     */
    fun ensureSentinelItems()
    {
        if (listView.list.size == 1 && listView.list[0].state != 1)
        {
            listView.list[0].state = 2
        }
        else if (listView.list.isEmpty())
        {
            val item = SearchItem()
            item.state = 2
            listView.addItem(item)
        }
        if (listView.list[listView.list.size - 1].state != 1)
        {
            val item = SearchItem()
            item.state = 1
            listView.addItem(item)
        }
    }

    init {
        listView = ListView(context)
        View.inflate(context, R.layout.kz_r_main_searchengine, this)
        findViewById<FrameLayout>(R.id.frameListView).addView(listView)

        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Only summary rows (state 0) can be dragged; flags 3 are UP or DOWN, with no
                // swipe directions.
                val item: SearchItem = listView.list[viewHolder.adapterPosition]
                return if (item.state == 0) {
                    ItemTouchHelper.Callback.makeMovementFlags(3, 0)
                } else ItemTouchHelper.Callback.makeMovementFlags(0, 0)
            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                super.clearView(recyclerView, viewHolder)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                source: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                var fromPosition = source.adapterPosition
                val toPosition = target.adapterPosition
                // Refusing a drop onto a placeholder keeps the placeholder as the last row.
                if (listView.list[toPosition].state == 1) return false
                // Longer jumps move the item one step at a time so the rows between shift by one,
                // e.g. moving from 4 to 1 swaps (4,3), (3,2), (2,1), putting the old rows 1 to 3
                // at 2 to 4.
                if (Math.abs(fromPosition - toPosition) == 1) {
                    Collections.swap(listView.list, fromPosition, toPosition)
                } else {

                    //大于1时,判断fromPosition与toPosition的大小，然后逐个交换移动元素
                    if (fromPosition > toPosition) {
                        while (fromPosition > toPosition) {
                            Collections.swap(listView.list, fromPosition, fromPosition - 1)
                            fromPosition--
                        }
                    } else if (fromPosition < toPosition) {
                        while (fromPosition < toPosition) {
                            Collections.swap(listView.list, fromPosition, fromPosition + 1)
                            fromPosition++
                        }
                    }
                }
                //通知列表项已移动
                listView.adapater.notifyItemMoved(source.adapterPosition, target.adapterPosition)
                // Returning true tells ItemTouchHelper the move was accepted.
                return true
            }

            override fun onSelectedChanged(
                viewHolder: RecyclerView.ViewHolder?,
                actionState: Int
            ) {
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }
        }).attachToRecyclerView(listView)

        // Runs last so a new page starts with at least one entry and the trailing placeholder.
        ensureSentinelItems()
    }

    inner class SearchEngineAdapter(list: List<SearchItem>, vararg resIds: Int): ListAdapter(0, list) {
        /**
         * Maps each vararg index to its layout id, so view type n inflates the nth layout given.
         */
        private val layouts = HashMap<Int, Int>()
        init {
            for (id in resIds.indices) {
                layouts[id] = resIds[id]
            }
        }

        var onFieldEdited: ((String, View, Int) -> Unit)? = null

        override fun getItemViewType(position: Int): Int = (getItem(position) as SearchItem).getItemType()

        override fun createDefaultViewHolder(viewGroup: ViewGroup, viewType: Int): ListViewHolder {
            // getItemType only returns 0 to 4, so the lookup finds one of the five registered
            // layouts.
            return ListViewHolder(LayoutInflater.from(viewGroup.context).inflate(layouts[viewType]!!, viewGroup, false))
        }

        override fun onViewAttachedToWindow(holder: ListViewHolder) {
            super.onViewAttachedToWindow(holder)
            // Each time a row is attached, any of the four fields that is a MyEditText is disabled
            // and re-enabled at once.
            for (item in arrayOf(R.id.tdName, R.id.tdPost, R.id.tdEn, R.id.tdUrl)) {
                val editText = holder.getView<View>(item)
                if (editText is MyEditText) {
                    editText.isEnabled = false
                    editText.isEnabled = true
                }
            }
        }

        override fun convert(holder: ListViewHolder?, row: Any?) {
            val item = row as SearchItem?
            if (holder == null || item == null) return
            when (item.state) {
                // A summary row shows the name, or the R.string.未命名 text when empty, and the URL,
                // or "..." when empty.
                0 -> {
                    holder.setText(
                        R.id.name,
                        if (item.name.isNotEmpty()) item.name else App
                            .getString(R.string.未命名)
                    )
                    holder.setText(R.id.url, if (item.url.isNotEmpty()) item.url else "...")
                    return
                }
                1 -> {
                }
                else                        -> {
                    // Editing rows of every type register clicks on the hide, delete and type
                    // buttons.
                    holder.addOnClickListener(R.id.btnHide, R.id.btnDelete, R.id.btnType)
                    // With only two rows, such as one entry plus the placeholder, hide and delete
                    // are hidden.
                    if (listView.list.size == 2) {
                        holder.getView<View>(R.id.btnHide).visibility = View.GONE
                        holder.getView<View>(R.id.btnDelete).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.btnHide).visibility = View.VISIBLE
                        holder.getView<View>(R.id.btnDelete).visibility = View.VISIBLE
                    }
                    when (item.type) {
                        0 -> {
                            holder.setText(R.id.tdName, item.name)
                            holder.setText(R.id.tdUrl, item.url)
                            holder.setText(R.id.tdPost, item.post)
                            holder.setText(R.id.tdEn, item.encoding)
                            // The previous watcher kept under tag R.id.tdName is removed first, so
                            // a recycled view does not keep a watcher from the row it showed
                            // before.
                            for (id in arrayOf(R.id.tdName, R.id.tdUrl, R.id.tdEn, R.id.tdPost)) {
                                val editText = holder.getView<View>(id)
                                if (editText is EditText) {
                                    (editText.getTag(R.id.tdName) as? TextWatcher)?.let { w -> editText.removeTextChangedListener(w) }
                                    val watcher = SearchTextWatcher(
                                            this,
                                            editText,
                                            holder
                                        )
                                    editText.addTextChangedListener(watcher)
                                    editText.setTag(R.id.tdName, watcher)
                                }
                            }
                            return
                        }
                        // Type 1 shows name and URL but only the name field gets a watcher;
                        // btnName and btnExtent get click handling.
                        1 -> {
                            holder.setText(R.id.tdName, item.name)
                            holder.setText(R.id.tdUrl, item.url)
                            holder.addOnClickListener(R.id.btnName, R.id.btnExtent)
                            val editText = holder.getView<View>(R.id.tdName)
                            if (editText is EditText) {
                                (editText.getTag(R.id.tdName) as? TextWatcher)?.let { w -> editText.removeTextChangedListener(w) }
                                val watcher = SearchTextWatcherCopy(
                                        this,
                                        editText,
                                        holder
                                    )
                                editText.addTextChangedListener(watcher)
                                editText.setTag(R.id.tdName, watcher)
                            }
                            return
                        }
                        else -> return
                    }
                }
            }
        }

    }

    class SearchItem {
        /**
         * Plain mutable holder whose type and state decide the row layout and which fields are
         * shown and exported.
         */
        var type //0 网页，1 轻站
                = 0
        var state //0 展示，1 末尾占位项，2 编辑
                = 0
        var name = ""
        var url = ""
        var post = ""
        var encoding = ""

        fun updateUrl(value: String){
            url = value
        }

        //返回值即构造适配器时注册的布局下标
        fun getItemType(): Int = when (state) {
            // Any state other than 0 or 1 counts as editing; e.g. state 2 with type 1 returns 3,
            // and an unknown type falls back to 0.
            0, 1 -> state
            else -> when (type) {
                0 -> 2
                1 -> 3
                2 -> 4
                else -> 0
            }
        }
    }

    /**
     * Type is written as "轻站" only for type 1, otherwise "网页"; encoding and POST go out only for
     * type 0 and only when not empty.
     */
    fun getObj(): EONArray {
        val entry0 = EONArray()
        for (item in listView.list) {
            // Placeholder rows hold no entry data and are left out of the array.
            if (item.state == 1) continue
            val entryy = EONObject()
            entryy.put("类型", if (item.type == 1) "轻站" else "网页")
            entryy.put("名称", item.name)
            entryy.put("地址", item.url)
            if (item.type == 0) {

                if (item.encoding.isNotEmpty()) entryy.put("编码", item.encoding)
                if (item.post.isNotEmpty()) {
                    entryy.put("POST", item.post)
                }
            }
            entry0.put(entryy)
        }
        return entry0
    }
}
