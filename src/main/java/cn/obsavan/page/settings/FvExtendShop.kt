/*
 * A local page that lists shop items. With the update parameter it swaps its content for
 * CheckUpView. Click handlers are static functions in the companion objects that take the view as
 * their first argument. Both item-click handlers end in installUrl, which downloads to one cache
 * file and installs from it. load empties the list, shows the empty text and stops the refresh
 * spinner, so every pull ends with an empty list.
 */
package cn.obsavan.page.settings

import cn.obsavan.page.settings.FvMultiListener
import cn.obsavan.page.settings.ViewUpdateTask
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.EditorToggleClick
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ListenerDispatcher
import cn.obsavan.apps.extend.mk._theme.nav.NavActionClickListener
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.utils.DpUtils
import cn.wellalix.frame.vue.videoplayer.CallbackAdapter
import cn.wellalix.widget.listview.ListItem
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal
import java.io.File

/**
 * The extension shop (m:extend-shop): a paged list refreshed by a pull (load(curPage)), items installed on
 * a click, a help button. The code names no shop address, so load() has no source and shows the empty
 * text. With ?type=updata it shows CheckUpView, the update check of installed extensions.
 */
class FvExtendShop(context: Context) : LocalVueFrame(context, null) {

    /**
     * The page last asked for. load stores it, and setItems loads it again.
     */
    @JvmField var curPage = 1
    val swipe: SwipeRefreshLayout
    val listView: ListView
    private val emptyText: TextView

    init {
        inflate(context, R.layout.fv_extend_shop, this)
        swipe = findViewById(R.id.swipe)
        listView = findViewById(R.id.listView)
        emptyText = findViewById(R.id.text)
        listView.setupAdapter(R.layout.o_i_duo)
        listView.nAdapter?.setOnItemClickListener(ListenerDispatcher(this, 9))
        listView.nAdapter?.setOnItemLongClickListener(CallbackAdapter(this, 10))
        swipe.setOnRefreshListener(FvMultiListener(this, 1))
        findViewById<View>(R.id.btnHelp).setOnClickListener(NavActionClickListener.ACTION_SHOP)
    }

    /**
     * Called with the address parameters. With type=updata, all the frame's views, including the
     * list, swipe and empty text, are replaced by CheckUpView; any other list, or null, loads
     * curPage.
     */
    override fun setItems(items: MutableList<OItem>?) {
        if (items?.any { it.a == "type" && it.v == "updata" } == true) {
            removeAllViews()
            addView(CheckUpView(context))
        } else {
            load(curPage)
        }
    }

    /**
     * Clears the list and shows the empty-data text. The page number is stored but nothing is
     * fetched, and the spinner is stopped.
     */
    fun load(page: Int) {
        curPage = page
        listView.clearItems()
        emptyText.text = App.getString2(R.string.空数据)
        emptyText.visibility = View.VISIBLE
        swipe.isRefreshing = false
    }

    /** Lists the installed extensions that carry an update address; a click installs the package at it. */
    class CheckUpView(context: Context) : LinearLayout(context) {
        @JvmField val valueText: TextView
        @JvmField val statusView: View
        val listView: ListView

        init {
            inflate(context, R.layout.fv_extend_shop_checkup, this)
            valueText = findViewById(R.id.value)
            statusView = findViewById(R.id.status)
            listView = findViewById(R.id.listView)
            listView.setupAdapter(R.layout.o_i_duo)
            listView.nAdapter?.setOnItemClickListener(ListenerDispatcher(this, 10))
            findViewById<View>(R.id.btnReload).setOnClickListener(EditorToggleClick(this, 10))
            check()
        }

        /**
         * Clears the list, then queries on a fixed thread the extensions whose upUrl is not empty.
         * Every UI change is posted back in order: a progress text and a row for each extension,
         * then the total and a list refresh. With 3 rows the text reads 1/3, 2/3, 3/3 and then 3.
         */
        fun check() {
            listView.clearItems()
            App.runOnFixedThread {
                // Rows whose upUrl is NULL do not match either, since != with NULL is never true
                // in SQL.
                val list = LitePal.where("upUrl != ?", "").find(KuoZhanSql::class.java)
                list.forEachIndexed { i, sql ->
                    post(ViewUpdateTask(true, this, "${i + 1}/${list.size}"))
                    // The update address is passed twice; onItemClick reads it back as item.url.
                    post { listView.list.add(ListItem(sql.id.toInt(), sql.name, sql.upUrl, sql.upUrl)) }
                }
                post(ViewUpdateTask(false, this, "${list.size}"))
                post { listView.re() }
            }
        }

        companion object {
            @JvmStatic
            fun onReloadClick(view: CheckUpView, ev: View) = view.check()

            @JvmStatic
            fun onItemClick(view: CheckUpView, adapter: ListAdapter, v: View, i: Int) {
                // A position with no item does nothing.
                val item = view.listView.getItem(i) ?: return
                FvExtendShop.installUrl(v.context, item.url)
            }
        }
    }

    companion object {
        @JvmStatic
        fun onDataItemClick(shop: FvExtendShop, adapter: ListAdapter, view: View, i: Int) {
            val item = shop.listView.getItem(i) ?: return
            installUrl(shop.context, item.url)
        }

        @JvmStatic
        fun onItemLongClick(shop: FvExtendShop, adapter: ListAdapter, view: View, position: Int): Boolean {
            // Copies the item's url. It returns false when there is no item, so that press is not
            // consumed.
            val item = shop.listView.getItem(position) ?: return false
            DpUtils.copy(shop.context, item.url)
            return true
        }

        @JvmStatic
        fun showHelp(view: View) = DiaUtils.showMessage(App.getString2(R.string.提示_扩展市场帮助))

        // Downloads an extension package (.mkz) and installs it.
        fun installUrl(ctx: Context, url: String) {
            // Every download reuses this one cache file, overwriting it each time.
            val file = File(ctx.cacheDir, "shop.mkz")
            // On failure it only shows the empty-data text. On success it shows the name the
            // installer reports.
            NetUtils.download(url, file) { ok ->
                if (ok) ExtendUtils.installMkzFile(file, false) { App.echo(it.name) }
                else App.echo(App.getString2(R.string.空数据))
            }
        }
    }
}
