/*
 * Shows a horizontal strip of the search-engine rows (type 5) stored through LitePal, ordered by
 * position, plus a button that opens a dialog grid of the same entries. upList reloads the strip
 * from the database. showAllEngineView fills the dialog from the strip's current items and lets
 * the user drag them into a new order; confirming writes each entry's new index as its position
 * and calls upList again. Clicks in both the strip and the dialog go to the same listener, and
 * upList only rebuilds when it runs on the main thread.
 */
package cn.obsavan.theme.def.so1

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.setPadding
import androidx.recyclerview.widget.ItemTouchHelper
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.TouchSortCallback
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * The attrs and defStyle arguments are ignored, and LinearLayout always receives null attributes.
 */
@SuppressLint("ViewConstructor")
class FpSoEngineListView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    LinearLayout(context, null) {
    var mLv: ListView = ListView(context, null)
    var mMore: ImageView = ImageView(context)

    /**
     * Held for the whole clear-and-refill in upList, so a rebuild runs as one unit.
     */
    private var writeLock = ReentrantReadWriteLock().writeLock()
    /**
     * Receives the clicked view, its position and the ListItem at that position, whether the click
     * came from the strip or the dialog.
     */
    var listener: ((View, Int, ListItem) -> Unit)? = null
    init {
        // Zero width with weight 1 lets the list take whatever width the wrap-content button added
        // after it leaves free.
        val layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
        layoutParams.weight = 1f
        addView(mLv, layoutParams)

        mMore.setImageResource(R.mipmap.you)
        mMore.setPadding(DimenUtils.dp2px(10))
        ViewUtils.tint(mMore, App.getColor(R.color.name))

        // Resolves the theme's selectable background for the button; the typed array is recycled
        // once the drawable is read.
        val typedValue = intArrayOf(android.R.attr.selectableItemBackground)
        val a = context.theme.obtainStyledAttributes(typedValue)
        mMore.background = a.getDrawable(0)
        a.recycle()
        mMore.setOnClickListener {
            showAllEngineView()
        }

        addView(mMore,LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))

        mLv.setupAdapter(R.layout.o_tag, 1, true)

        mLv.nAdapter?.setOnItemClickListener { _, item, pos ->
            listener?.invoke(item, pos, mLv.getItem(pos)!!)
        }

        // A long press on any strip item opens the full dialog, and returning true consumes the
        // press.
        mLv.nAdapter?.setOnItemLongClickListener { _, _, _ ->
            showAllEngineView()
            true
        }
        mLv.nAdapter?.selectedColor = App.getColor(R.color.select)
        mLv.nAdapter?.unselectedColor = App.getColor(R.color.text)
    }

    fun upList() {
        // Off the main thread the call is posted to the main thread and returns at once, so
        // only a main-thread call rebuilds the list.
        if(DimenUtils.isNotMainThread()){
            post {
                upList()
            }
            return
        }

        writeLock.withLock {
            mLv.clearItems()

            // The row limit depends on screen width in dp: 392dp gives 30 rows, while anything
            // over 500dp gives 60.
            val wid = DimenUtils.px2dp(AppData.screenWidth)
            val limit = if(wid>500) 60 else 30
            val list =
                LitePal
                    .select("id", "name", "type")
                    .limit(limit)
                    .where("type=5")
                    .order("position asc")
                    .find(KuoZhanSql::class.java)
            list.forEach {
                // The database id is narrowed to Int here and widened back to Long when positions
                // are saved.
                val lc = ListItem(it.id.toInt(), it.name)
                mLv.addItem(lc)
            }

            // After a rebuild the first engine is selected; an empty result leaves nothing
            // selected.
            if (mLv.size() > 0) {
                mLv.setSelected(0)
            }
        }
    }
    @SuppressLint("InflateParams", "NotifyDataSetChanged")
    fun showAllEngineView() {
        val v = View.inflate(context, R.layout.mfp_search_engine_alldia, null)

        DiaUtils.showView(v) { dialog, _ ->
            val listView = v.findViewById<ListView>(R.id.listView)
            // Columns come from one per 90dp, so 392dp gives 4; widths under 90dp would give 0,
            // which is raised to 1.
            var col = DimenUtils.px2dp(AppData.screenWidth) / 90
            if (col == 0) col = 1

            listView.setupAdapter(R.layout.o_tag_max, col)

            listView.nAdapter?.selectedColor = App.getColor(R.color.select)
            listView.nAdapter?.unselectedColor = App.getColor(R.color.name)
            listView.list.addAll(mLv.list)

            listView.nAdapter?.setOnItemClickListener { _, item, pos ->
                dialog.dismiss()
                listener?.invoke(item, pos, listView.getItem(pos)!!)
            }

            // Set by the drag callback, so confirming without a drag writes nothing to the
            // database.
            var changeEngineList = false
            ItemTouchHelper(
                TouchSortCallback(listView) {
                    changeEngineList = true
                }
            ).attachToRecyclerView(listView)

            v.findViewById<View>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }

            v.findViewById<View>(R.id.btnYes).setOnClickListener {
                dialog.dismiss()

                // Persist the dragged order as each engine's position
                if (changeEngineList) {
                    // Each entry's index in the dialog list becomes its stored position, so the
                    // next upList, which orders by position ascending, shows the dragged order.
                    listView.list.forEachIndexed { index, lc ->
                        val values = ContentValues()
                        values.put("position", index)
                        LitePal.update(KuoZhanSql::class.java, values, lc.id.toLong())
                    }
                    upList()
                }
            }

            // The dialog is dismissed before the extension list is loaded.
            v.findViewById<View>(R.id.btnExtentMange).setOnClickListener {
                dialog.dismiss()
                App.runWithTheme {
                    it.onReady()
                    Mg.postLoad("m:extend-list")
                }
            }
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
