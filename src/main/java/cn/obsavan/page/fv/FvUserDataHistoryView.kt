/*
 * Shows the stored browsing history as a selectable list with date header rows, plus an edit menu
 * that can select all, bookmark or delete entries. loadData queries up to 500 HistorySql rows,
 * newest first and optionally filtered by a search key, and fills listView with entry items
 * (styleType 0) and header items (styleType 1). A long press enters edit mode, which reveals the
 * menu and the per-row check views drawn by HistoryAdapter. Selection changes go through th, whose
 * finish callback recomputes selAll and switches the first menu label; delete and bookmark then
 * act on the isSelected flags held in listView.list.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.page.ivue.MenuView
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.page.ivue.listview.utils.ILinearLayoutManager
import cn.nr19.u.view.list.f.FListView
import cn.nr19.u.view.list.f.ListBaseAdapter
import cn.nr19.u.view.list.f.ScrollListener
import com.tugoubutu.liulanqi.R
import i4.h_2

import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.SelectHelper

import org.litepal.LitePal

class FvUserDataHistoryView constructor(context: Context) : LinearLayout(context) {

    var listView: FListView

    lateinit var th: SelectHelper
    /**
     * Number of date header rows currently in the list, so list size minus this value gives the
     * count of history entries.
     */
    var timeItemSize = 0

    var listMenu: MenuView

    /**
     * True when every entry is selected; set by the first menu entry and by th's finish check, and
     * reset whenever edit mode changes.
     */
    var selAll = false
    var nAdapter: HistoryAdapter

    /**
     * Current day's date text in the same "MM月dd日" format as the headers, used to suppress a
     * header for today's rows.
     */
    private val today: String = DimenUtils.时间戳到文本(System.currentTimeMillis(),"MM月dd日",false)
    private var lastTime = ""
    /**
     * Starts as "0" rather than empty, so the first loadData("") call is not skipped by the
     * equal-key check.
     */
    var searchKey = "0"

    init {
        inflate(context,R.layout.fv_userdata_history,this)

        listView = findViewById(R.id.listView)
        listMenu = findViewById(R.id.listMenu)

        nAdapter = HistoryAdapter(listView.list,R.layout.fv_userdata_item,R.layout.fv_userdata_item_time)

        listView.listAdapter = nAdapter
        listView.overScrollMode = View.OVER_SCROLL_NEVER
        listView.setAdapter(listView.listAdapter)
        listView.apply {
            layoutManager = ILinearLayoutManager(this.context)
            addOnItemTouchListener(ScrollListener(this))
        }

        // view shown while there is no history
        val emptyText = App.getString(R.string.没有记录)
        val emptyView = View.inflate(context, R.layout.f_err_img, null)
        val emptyTextView = emptyView.findViewById<TextView>(R.id.text)
        val emptyImage = emptyView.findViewById<ImageView>(R.id.img)
        emptyTextView.visibility = View.VISIBLE
        emptyTextView.text = emptyText
        emptyImage.setImageResource(R.mipmap.lishi)
        nAdapter.E(emptyView)
        nAdapter.k(listView)

        // In edit mode a click toggles the tapped row's selection and redraws that row, then asks
        // th to re-evaluate the menu label; outside edit mode clicks do nothing here.
        nAdapter.i = { view: View, i: Int ->
            if (editState) {
                val itm = listView.list[i]
                if (itm != null) {
                    itm.isSelected = !itm.isSelected
                    listView.notifyItem(i)
                }

                th.start(1, 5)
            }
        }

        // Long press switches to edit mode and returns true to consume the event.
        nAdapter.j = { view: View, i: Int ->
            setEditMode(true)
            true
        }


        nAdapter.onSelectChange = { b: Boolean, i: Int ->
            val itm = listView.list[i]
            itm.isSelected = b

            th.start(1, 5)

        }

        listMenu.setVisibility(View.GONE)

        listMenu.addMenu(ListItem(App.getString(R.string.全选),R.mipmap.quanxuan))
        listMenu.addMenu(ListItem(App.getString(R.string.添加书签),R.mipmap.tianjiashuqian))

        listMenu.addMenu(ListItem(App.getString(R.string.删除),R.mipmap.qingli))
        listMenu.addMenu(ListItem(App.getString(R.string.完成),R.mipmap.x))

        // Menu items are matched by their display text, so the first entry is recognised under
        // either label it can carry.
        listMenu.setOnItemClickListener { itemView, i ->

            val li = listMenu.list[i] as ListItem
            when(li.name){
                App.getString(R.string.全选),App.getString(R.string.取消全选)->{
                    // The current label sets the direction: 全选 selects every row and 取消全选 clears
                    // every row, header rows included.
                    selAll = listMenu.list[i].name == App.getString(R.string.全选)
                    for(j in listView.list){
                        j.isSelected = selAll
                    }
                    listView.notifyDataChanged()
                    th.start(1, 5)
                }
                App.getString(R.string.删除)->{
                    // With everything selected, no search and fewer than the 500 rows a load can
                    // list, the list holds the whole table, so every history row is deleted.
                    if(selAll && searchKey.isEmpty() && listView.list.size - timeItemSize < 500){
                        listView.clearItems()
                        setEditMode(false)

                        LitePal.deleteAll(HistorySql::class.java)
                    }else {
                        // removing shifts the following items, so the index only advances when nothing was removed
                        var j = 0
                        // Any selected row is deleted by its id, and this includes header rows if
                        // they are selected.
                        while (j < listView.list.size) {
                            if (listView.list[j].isSelected) {
                                LitePal.delete(HistorySql::class.java, listView.list[j].id.toLong())
                                listView.removeItem(j)
                                continue
                            }
                            j++
                        }
                    }
                }
                App.getString(R.string.添加书签)->{
                    val ids = getCurSelids()
                    for(k in ids){
                        // Ids with no matching stored row are skipped.
                        val his = LitePal.find(HistorySql::class.java,k.toLong()) ?: continue
                        DataUtils.addWebBookmark(App.getString(R.string.添加书签),his.name,his.url,{

                        })
                    }

                }
                App.getString(R.string.完成)->{
                    setEditMode(false)
                }
            }
        }


        loadData("")

        th = SelectHelper(object : SelectHelper.SelectListener{
            override fun finish() {
                App.log("finish")

                var show = true

                // all entries (styleType 0) selected
                var i = 0
                // The scan stops at the first unselected entry and ignores header rows (styleType
                // 1); with no entries at all, show stays true.
                while (show && i < listView.list.size) {
                    if(listView.list[i].styleType == 0){
                        show = listView.list[i].isSelected
                    }
                    i++
                }

                selAll = show
                if(show){
                    listMenu.list[0].name = App.getString(R.string.取消全选)
                    listMenu.refreshItem(0)
                }else{
                    // The label is only rewritten and refreshed when it actually differs, which
                    // avoids redundant redraws.
                    if(listMenu.list[0].name != App.getString(R.string.全选)) {
                        listMenu.list[0].name = App.getString(R.string.全选)
                        listMenu.refreshItem(0)
                    }
                }

            }

            override fun count(size: Int) {

            }

        })
    }

    /**
     * Leaves edit mode first, then returns early when the key equals the current one; otherwise it
     * clears the list and header state before querying.
     */
    fun loadData(key:String){
        if(editState) setEditMode(false)
        if(searchKey == key) return
        searchKey = key.trim()

        listView.clearItems()

        timeItemSize = 0
        lastTime = ""

        App.runTask {
            // Only these columns are fetched, and the limit of 500 is the bound that the menu's
            // delete-all shortcut relies on.
            val sql = LitePal.select("id","url","type","time","name")
                .order("time desc")
                .limit(500)

            // filter by name or url
            if(searchKey.isNotEmpty()){
                val lk = "%$searchKey%"
                sql.where("name like ? or url like ?",lk,lk)
            }

            val rs = sql.find(HistorySql::class.java)


            for(j in rs){
                val item = FListItem(j.name)

                item.setMsg(j.url)
                item.id = j.id

                item.url = j.url

                item.t2 = j.type
                item.styleType = DEFAULT_TYPE

                // The type code picks the row icon; any code not listed falls back to the browser
                // icon.
                item.imgId = when(item.t2){
                    5 -> R.mipmap.qm
                    15 -> R.mipmap.wenjianjia
                    8 -> R.mipmap.shiping
                    9 -> R.mipmap.yueduqi
                    else -> R.mipmap.browser
                }


                // Example: for three rows, two from today and one from an earlier day X, the first
                // two get no header because their text equals today, and the third adds one header
                // with X's text, so timeItemSize becomes 1. Because rows arrive ordered by time
                // desc, each earlier day gets exactly one header before its first row.
                val time = DimenUtils.时间戳到文本(j.time,"MM月dd日",false)

                // date header row, not shown for today
                if(time != lastTime && time != today){
                    lastTime = time

                    val tmp = FListItem()
                    tmp.styleType = 1
                    tmp.name = time
                    timeItemSize++

                    listView.addItem(tmp)
                }

                // A 60-character name becomes its first 50 characters plus "...", 53 characters in
                // all.
                if(item.name.length>50){
                    item.name = item.name.substring(0,50)+"..."
                }

                listView.addItem(item)
            }
            // Items are added without per-item notification, so one full refresh follows the loop.
            listView.notifyDataChanged()
        }

    }


    var editState = false

    /**
     * Both directions clear every row's selection and selAll, so each edit session starts with
     * nothing selected; a repeated call with the same state does nothing.
     */
    fun setEditMode(edit:Boolean) {
        if(editState == edit) return
        editState = edit
        selAll = false

        if(editState) {
            listMenu.visibility = View.VISIBLE

        }else{
            listMenu.visibility = View.GONE
        }

        for(i in listView.list){
            i.isSelected = false
        }
        listView.notifyDataChanged()
    }


    /**
     * Collects the ids of selected rows in list order; selected header rows are included too.
     */
    fun getCurSelids():List<Int>{
        val i = mutableListOf<Int>()
        for(j in listView.list){
            if(j.isSelected){
                i.add(j.id)
            }
        }
        return i
    }


    /**
     * Built on ListBaseAdapter, with the entry and header layouts passed as ids. Its override
     * shows the check view only in edit mode and returns early when the holder or the check view
     * is missing.
     */
    inner class HistoryAdapter(data: MutableList<FListItem>, vararg ids: Int) : ListBaseAdapter(data, *ids) {

        override fun l(h: h_2?, item: FListItem?) {
            super.l(h, item)

            val cv = h?.y(R.id.check)?:return
            if (editState) {
                cv.visibility = View.VISIBLE
            } else {
                cv.visibility = View.GONE
            }

        }

    }

    companion object{
        /**
         * styleType value for history entries; header rows use 1.
         */
        const val DEFAULT_TYPE = 0
    }

}
