/*
 * Shows saved browsing history from the LitePal database as a scrollable list, with a dated header
 * row before each earlier day's records. search() rebuilds the whole list on a background thread
 * while holding a write lock. It loads at most 500 of the newest HistorySql rows, optionally
 * filtered by name or url, and turns each into an FListItem with an icon chosen by its type.
 * Tapping a row passes its url to Mg.load and then calls onOpenPageListener. A long press goes to
 * ListActionListener, and an image with text is shown when the list is empty.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.utils.DimenUtils
import cn.nr19.u.view.list.f.FListAdapter
import cn.nr19.u.view.list.f.FListTouchListener
import cn.nr19.u.view.list.f.FListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListViewHolder
import org.litepal.LitePal
import java.util.concurrent.locks.ReentrantReadWriteLock

class FvHistory(context: Context) : FListView(context, null) {

    /**
     * Called only after a tapped row with a non-null item has been passed to Mg.load, so the host
     * can react once a page is opened.
     */
    var onOpenPageListener: (() -> Unit)? = null

    /**
     * Only the write half of the pair is kept; search() holds it from clear() through refresh(),
     * so overlapping searches cannot interleave their rebuilds.
     */
    val lock = ReentrantReadWriteLock().writeLock()

    /**
     * Counts the date header rows added by the latest search; it is reset to 0 when each search
     * starts.
     */
    var timeItemSize = 0
    init {
        nAdapter = HistoryAdapter(list, R.layout.fv_userdata_item,R.layout.fv_userdata_item_time)
        overScrollMode = View.OVER_SCROLL_NEVER
        adapter = nAdapter

        layoutManager = ILinearLayoutManager(context)
        addOnItemTouchListener(FListTouchListener(this))

        nAdapter?.let {
            val text = App.getString2(R.string.没有记录)
            val errView = View.inflate(context, R.layout.f_err_img, null)
            val textView = errView.findViewById<TextView>(R.id.text)
            val imageView = errView.findViewById<ImageView>(R.id.img)
            textView.visibility = View.VISIBLE
            textView.text = text
            imageView.setImageResource(R.mipmap.lishi)
            it.setEmptyView(errView)
        }

        nAdapter!!.bindToRecyclerView(this)

        nAdapter!!.setOnItemClickListener { _, _, position ->
            list[position]?.let {
                Mg.load(it.url, "", true, false)
                onOpenPageListener?.invoke()
            }
        }
        nAdapter!!.onItemLongClickListener = ListActionListener(this, context, 0)
    }

    inner class HistoryAdapter(
        data: MutableList<out FListItem?>,
        vararg items: Int
    ) : FListAdapter(data, *items){
        /**
         * Hides the check view on every row, so history rows never show a selection box.
         */
        override fun convert(holder: ListViewHolder?, item: Any?) {
            super.convert(holder, item)
            val check: View? = holder?.getView(R.id.check)
            check?.visibility = View.GONE
        }
    }

    /**
     * Formatted once when the view is created, with the same month-day pattern used for the row
     * dates it is compared against.
     */
    private val today = DimenUtils.时间戳到文本(System.currentTimeMillis(),"MM月dd日", false)
    private var lastDate = ""

    var searchKey = ""
    fun search(key:String?) {
        // A null key leaves the list untouched, while a blank key trims to empty and lists every
        // record.
        if (key == null) return
        searchKey = key.trim()
        App.runOnFixedThread {
            try {
                lock.lock()
                clear()
                timeItemSize = 0
                lastDate = ""
                // Sorted newest first and capped at 500 rows, loading only the listed columns.
                val query = LitePal.select("id","url","type","time","name").order("time desc").limit(500)
                if(searchKey.isNotEmpty()){
                    // The % wildcards make this a substring match, passed as bound arguments; for
                    // example, key "abc" matches url "x.abc.com".
                    val key = "%$searchKey%"
                    query.where("name like ? or url like ?",key,key)
                }
                val list = query.find(HistorySql::class.java)
                list.forEach {
                    val item = FListItem(it.name)
                    item.msg = it.url
                    item.id = it.id
                    item.url = it.url
                    item.t2 = it.type
                    item.styleType = 0
                    // The type code picks the icon, and any type not listed gets the browser icon.
                    item.imgId = when(item.t2){
                        9 -> {R.mipmap.yueduqi}
                        15 -> {R.mipmap.wenjianjia}
                        8 -> {R.mipmap.shiping}
                        5 -> R.mipmap.qm
                        else -> R.mipmap.browser
                    }

                    // a header row for each new day, except today
                    val date = DimenUtils.时间戳到文本(it.time,"MM月dd日", false)
                    // Rows arrive newest first, so equal dates are adjacent and each past day gets
                    // one header. For example, with today 05月02日 and rows dated 05-02, 05-02 and
                    // 05-01, only the third row is preceded by a "05月01日" header.
                    if(date != lastDate && date != today){
                        lastDate = date
                        val item = FListItem()
                        item.styleType = 1
                        item.name = date
                        timeItemSize++
                        addItem(item)
                    }

                    // Names longer than 50 characters are cut to 50 and given "...", making 53
                    // characters.
                    if(item.name.length>50){
                        item.name = item.name.substring(0,50) + "..."
                    }

                    addItem(item)
                }
                refresh()
            }finally {
                lock.unlock()
            }
        }
    }
}
