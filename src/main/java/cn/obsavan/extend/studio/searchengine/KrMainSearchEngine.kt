/*
 * Editable list of search engines, shown as a RecyclerView inside this LinearLayout. Each
 * SearchItem row picks one of five layouts through getItemType, based on its state and type. The
 * list inside ListView is the single store: the adapter reads it, the z lambda writes text edits
 * into its items, drag moves reorder it in place, and getObj turns it into an ARRNode of EONNode
 * records. ensurePlaceholders keeps a state-1 add row at the end, and the drag callback refuses to
 * move any row onto it.
 */
package cn.obsavan.extend.studio.searchengine

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cn.obsavan.apps.App
import cn.obsavan.page.ivue.MyEditText
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.b_2

import com.tugoubutu.liulanqi.R

import entity.ItemTypeProvider

import java.util.Collections

import kotlin.math.abs

@SuppressLint("ViewConstructor")
class KrMainSearchEngine(context: Context, override var fileData: JianEditorUtils.EngineData) : LinearLayout(context), JianEditorUtils {

    /**
     * Initialized before the init block below, so init and ensurePlaceholders can already use it;
     * it holds the only copy of the row list.
     */
    val listView = ListView(context)

    override fun onDestroy() {}

    override fun getTitle(): String {
        return fileData.name
    }

    /**
     * Builds one EONNode per row, skipping state-1 add rows; type 1 is written as 轻站 and every
     * other type as 网页. Encoding and POST are added only for type 0 and only when non-empty. For
     * example, a type-0 row with name a, url u and empty encoding and post gives just the 类型, 名称
     * and 地址 keys.
     */
    fun getObj():ARRNode{
        val arrNode = ARRNode()

        listView.list.forEach {
            if (it.state != 1){
                val eon = EONNode()
                eon.put("类型", cn.nr19.jian.token.StrNode(if(it.type==1) "轻站" else "网页"))
                eon.put("名称", cn.nr19.jian.token.StrNode(it.name))
                eon.put("地址", cn.nr19.jian.token.StrNode(it.url))
                if (it.type == 0){
                    if (it.encoding.isNotEmpty()){
                        eon.put("编码", cn.nr19.jian.token.StrNode(it.encoding))
                    }
                    if (it.post.isNotEmpty()){
                        eon.put("POST", cn.nr19.jian.token.StrNode(it.post))
                    }
                }
                arrNode.put(eon)
            }
        }

        return arrNode
    }

    /**
     * Inflates the layout into this view, puts the list view in its frame, attaches drag handling,
     * then seeds placeholders. On the empty starting list, ensurePlaceholders adds a state-2 edit
     * row and then a state-1 add row.
     */
    init {
        View.inflate(context, R.layout.kz_r_main_searchengine,this)
        val frameListView = findViewById<FrameLayout>(R.id.frameListView)
        frameListView.addView(listView)

        val mIth = ItemTouchHelper(object: ItemTouchHelper.Callback() {

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
            }

            // Only state-0 rows can be dragged, and only up or down; swipe directions are always
            // 0, and rows in any other state get no movement at all.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val item = listView.list[viewHolder.adapterPosition]
                if (item.state == 0) {
                    val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0)
                }
                return ItemTouchHelper.Callback.makeMovementFlags(0, 0)

            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                //得到当拖拽的viewHolder的Position
                var fromPosition = viewHolder.adapterPosition
                //拿到当前拖拽到的item的Position
                val toPosition = target.adapterPosition
                // Dropping onto the add row is refused, so that row stays last.
                if (listView.list[toPosition].state == 1) return false
                // Neighbours are swapped directly; farther moves bubble the row one step at a time
                // so the rows in between shift by one. For example, a move from 3 to 0 swaps 3/2,
                // 2/1 and 1/0, so old rows 0 to 2 end at 1 to 3.
                if (abs(fromPosition - toPosition) == 1) {
                    Collections.swap(listView.list, fromPosition, toPosition)
                } else {
                    if (fromPosition > toPosition) { //先把1变成2 2变成3
                        while (fromPosition > toPosition) {
                            Collections.swap(listView.list, fromPosition, fromPosition - 1)
                            fromPosition--
                        }
                    } else if (fromPosition < toPosition) { //先把2变成1  3变成2
                        while (fromPosition < toPosition) {
                            Collections.swap(listView.list, fromPosition, fromPosition + 1)
                            fromPosition++
                        }
                    }
                }
                // Reads the holders' adapter positions again instead of the local fromPosition,
                // which the loops above have already moved.
                listView.adapater.g(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

            }
        })
        mIth.attachToRecyclerView(listView)
        ensurePlaceholders()
    }

    //确保列表最底下有一个添加按钮占位
    fun ensurePlaceholders(){
        // A lone row that is not the add row is switched to edit state 2; an empty list gets a new
        // edit row instead.
        if (listView.list.size == 1 && listView.list[0].state != 1){
            listView.list[0].state = 2
        }else if (listView.list.size == 0){
            val item = SearchItem()
            item.state = 2
            listView.addItem(item)
        }
        // Every path above leaves at least one row, so reading the last index is in range. An add
        // row is appended unless the last row already is one, so a list holding only an add row
        // stays as it is.
        if (listView.list[listView.list.size-1].state != 1){
            val item = SearchItem()
            item.state = 1
            listView.addItem(item)
        }
    }


    /**
     * RecyclerView that owns the row list handed to its adapter; the outer engine and the listener
     * classes edit this list directly.
     */
    inner class ListView(context: Context):RecyclerView(context){

        val list: ArrayList<SearchItem> = arrayListOf()

        // 布局的下标与 SearchItem.getItemType() 的返回值一一对应
        val adapater = SearchAdapter(list,
            R.layout.kr_main_search_engine_,
            R.layout.kr_main_search_engine_1,
            R.layout.kr_main_search_engine_2,
            R.layout.kr_main_search_engine_3,
            R.layout.kr_main_search_engine_4
        )

        init {
            adapater.k = ChildClickListener(this, this@KrMainSearchEngine, 0)
            adapater.i = ChildLongClickListener(this, this@KrMainSearchEngine, 1)
            // Writes text t into the field of row i that matches the view id; i indexes list
            // directly, and any other id is ignored.
            adapater.z = { t, v, i ->
            val item = list[i]
            when (v.id) {
                R.id.tdName -> {
                    item.name = t
                }
                R.id.tdUrl -> {
                    item.url = t
                }
                R.id.tdPost -> {
                    item.post = t
                }
                R.id.tdEn -> {
                    item.encoding = t
                }
            }
            }
            overScrollMode = OVER_SCROLL_NEVER

            super.setAdapter(adapater)
            this.layoutManager = ILinearLayoutManager()

            // Records the raw coordinates of each event seen while intercepting, and returns false
            // so scrolling and child touches carry on as usual.
            addOnItemTouchListener(object : OnItemTouchListener {
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    downX = e.rawX
                    downY = e.rawY
                    return false
                }
                override fun onRequestDisallowInterceptTouchEvent(b: Boolean) {}
            })
            adapater.o(this)
        }

        /**
         * Set by the touch listener added in init; these initializers run after that block, but
         * before any touch can arrive.
         */
        var downX = 0f
        var downY = 0f

        /**
         * Appends the item and refreshes only the new last index.
         */
        fun addItem(item: SearchItem){
            list.add(item)
            re(list.size - 1)
        }

        /**
         * Positions outside the list are ignored; the adapter call is posted through App.runOnUi.
         */
        fun re(position: Int){
            if (position >= 0 && position < list.size)
                App.runOnUi { adapater.f(position) }
        }
    }

    class SearchItem:ItemTypeProvider{
        /**
         * 0：网页
         * 1：轻站
         */
        var type = 0

        /**
         * 0：默认（不可编辑）
         * 1：添加
         * 其余：编辑
         */
        var state = 0

        /**
         * Empty strings mean unset: getObj omits an empty encoding or post, and state-0 rows show
         * placeholders for an empty name or url.
         */
        var name = ""
        var url = ""
        var post = ""
        var encoding = ""

        /**
         * States 0 and 1 use layouts 0 and 1. Any other state picks by type: 0 gives 2, 1 gives 3,
         * 2 gives 4, and anything else gives 0. For example, state 2 with type 1 gives 3, which is
         * kr_main_search_engine_3.
         */
        override fun getItemType(): Int {
            return if(state == 0 || state == 1){
                state
            }else{
                when(type){
                    0->2
                    1->3
                    2->4
                    else->0
                }
            }
        }

    }

    inner class SearchAdapter : b_2<SearchItem, BaseViewHolder>{

        var z: ((String, View, Int) -> Unit)? = null

        /**
         * Passes 0 as the layout to super, then hands F each index together with the layout at
         * that index, matching the numbers getItemType returns.
         */
        constructor(itemTypeProvider: ArrayList<SearchItem>, vararg gas:Int):super(0, itemTypeProvider){
            (gas.indices).forEach {
                this.F(it, gas[it])
            }
        }

        override fun B_2(i: Int, parent: RecyclerView): BaseViewHolder {
            return super.B_2(i, parent)
        }

        /**
         * Binds by state. State 0 shows read-only text, using 未命名 or ... for an empty name or url.
         * The add row sets nothing. Every other state gets buttons and editable fields.
         */
        override fun p(helper: BaseViewHolder, item: SearchItem?) {
            item ?: return
            when (item.state) {
                0 -> {
                    helper.setText(R.id.name, if (item.name.isNotEmpty()) item.name else App.getString(R.string.未命名))
                    helper.setText(R.id.url, if (item.url.isNotEmpty()) item.url else "...")
                }
                1 -> {

                }
                else -> {
                    helper.addOnClickListener(R.id.btnHide, R.id.btnDelete, R.id.btnType)
                    // Size 2 means one entry plus the add row, so hide and delete are removed for
                    // that last remaining entry.
                    if (listView.list.size == 2) {
                        helper.getView<View>(R.id.btnHide).visibility = View.GONE
                        helper.getView<View>(R.id.btnDelete).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.btnHide).visibility = View.VISIBLE
                        helper.getView<View>(R.id.btnDelete).visibility = View.VISIBLE
                    }
                    // Only types 0 and 1 get field binding; type-2 rows keep just the button setup
                    // above.
                    when (item.type) {
                        0 -> {
                            helper.setText(R.id.tdName, item.name)
                            helper.setText(R.id.tdUrl, item.url)
                            helper.setText(R.id.tdPost, item.post)
                            helper.setText(R.id.tdEn, item.encoding)
                            // The watcher kept in each field's tag under R.id.tdName is removed
                            // before a new one is added. Without this, recycled holders would keep
                            // watchers from rows bound earlier.
                            listOf(R.id.tdName,R.id.tdUrl,R.id.tdEn,R.id.tdPost).forEach {
                                val vi = helper.getView<View>(it)
                                if (vi is EditText){
                                    (vi.getTag(R.id.tdName) as? TextWatcher)?.let { w -> vi.removeTextChangedListener(w) }
                                    val watcher = FieldTextWatcher(this,vi as EditText,helper)
                                    vi.addTextChangedListener(watcher)
                                    vi.setTag(R.id.tdName, watcher)
                                }
                            }
                        }
                        // Type-1 rows bind only name and url, add two extra buttons, and put a
                        // watcher on the name field alone.
                        1 -> {
                            helper.setText(R.id.tdName, item.name)
                            helper.setText(R.id.tdUrl, item.url)
                            helper.addOnClickListener(R.id.btnName, R.id.btnExtent)

                            val viewById = helper.getView<View>(R.id.tdName)
                            if (viewById is EditText) {
                                (viewById.getTag(R.id.tdName) as? TextWatcher)?.let { w -> viewById.removeTextChangedListener(w) }
                                val watcher = NameTextWatcher(this,viewById,helper)
                                viewById.addTextChangedListener(watcher)
                                viewById.setTag(R.id.tdName, watcher)
                            }

                        }
                    }
                }
            }

        }

        /**
         * After super, each of the four fields that is a MyEditText is disabled and then
         * re-enabled; other view types are left alone.
         */
        override fun l(helper:BaseViewHolder){
            super.l(helper)
            listOf(R.id.tdName,R.id.tdPost,R.id.tdEn,R.id.tdUrl).forEach {
                val view = helper.getView<View>(it)
                if (view is MyEditText) {
                    view.isEnabled = false
                    view.isEnabled = true
                }
            }
        }
    }

}
