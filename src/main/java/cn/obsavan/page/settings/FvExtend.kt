/*
 * Shows the extension rows stored in the KuoZhanSql table as tabbed, pull-to-refresh lists, one
 * tab per extension type, plus a keyword search and a group list. addPageList builds each tab as a
 * SwipeRefreshLayout around a ListView and appends a PageInfo to nPageAdapter. onPageChange and
 * pull-to-refresh call loadNext, which queries on a worker thread and fills the list on the UI
 * thread under writeLock. Changing SORT persists the choice and calls refreshAllPages, which
 * empties every tab, reloads the visible one and rebuilds groupList through upHome. bindExtendItem
 * is the one mapping from a row to a ListItem that every list here uses.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.wellalix.frame.vue.videoplayer.ActionForwarder
import cn.wellalix.frame.vue.videoplayer.CallbackAdapter
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.pages.DispatchListener
import cn.obsavan.apps.extend.kr.editor.EditorActionClick
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ListenerDispatcher
import cn.obsavan.apps.extend.mk.KeyHandler
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListMenu
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.StringUtils
import com.tugoubutu.liulanqi.R
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.litepal.LitePal
import cn.obsavan.page.ivue.viewpager.PageInfo
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.list.ClickRouter
import cn.obsavan.page.fv.ExtendGroupPagesSetup
import cn.obsavan.page.fv.PageLoadMoreListener
import cn.obsavan.toolutils.listview.ListViewHolder

/**
 * Owns the search widgets, the sort state and the lock that guards changes to the tab lists and
 * groupList, and builds the long-press menu for every list it fills.
 */
class FvExtend(context: Context) : ExtendManageFrame(context) {

    /**
     * 列表读写锁
     */
    val writeLock: ReentrantReadWriteLock.WriteLock

    /**
     * 搜索列表
     */
    var listSearch: ListView

    /**
     * 管理按钮
     */
    var btnMore: View

    /**
     * 搜索按钮
     */
    var btnSearch: View

    /**
     * 搜索框
     */
    var tdSearch: TextView

    /**
     * 搜索关闭
     */
    var btnSearchClose: View

    /**
     * 搜索结果列表
     */
    var manageList: ListView? = null

    /**
     * 排序显示
     */
    var ttSort: TextView

    /**
     * 搜索页
     */
    var searchView: FvChildPageSearch

    /**
     * 组
     */
    var groupList: CheckableRecyclerView? = null

    /**
     * 排序
     */
    val sortNames = mutableListOf(
        App.getString2(R.string.时间升序),
        App.getString2(R.string.时间倒序),
        App.getString2(R.string.名称升序),
        App.getString2(R.string.名称倒序)
    )

    /**
     * Expected range is 0–3, since the value indexes sortNames. The setter saves the value under
     * "extend-sort-mode", updates the sort label and reloads all pages, so every assignment costs
     * a full refresh.
     */
    var SORT = 0
        set(y){
            field = y
            SetupPreferences.putInt("extend-sort-mode", y);
            ttSort.text = sortNames[y];
            refreshAllPages()
        }

    /**
     * Turns SORT into the ORDER BY text that LitePal queries use. For example SORT = 3 gives "name
     * desc", so the rows come back Z to A by name.
     */
    fun getSortStr(): String {
        return when(SORT){
            0 -> "azTime asc"
            1 -> "azTime desc";
            2 -> "name asc";
            3 -> "name desc";
            else -> "";
        }
    }

    /**
     * The views are looked up first because the listeners below and the queries they start read
     * them. The lock is also created before anything can load.
     */
    init {
        listSearch = findViewById(R.id.listSearch)
        btnSearch = findViewById(R.id.btnSearch)
        tdSearch = findViewById(R.id.tdSearch)
        btnSearchClose = findViewById(R.id.btnSearchClose)
        btnMore = findViewById(R.id.btnMore)
        ttSort = findViewById(R.id.ttSort)
        searchView = findViewById(R.id.searchView)
        writeLock = ReentrantReadWriteLock().writeLock()

        // The search page reports text changes and closing through this listener. Results go into
        // manageList, which is kept apart from listSearch.
        searchView.listener = object : FvChildPageSearch.SearchListener{
            override fun close() {
                // Nothing is built until the first input, so closing before any search leaves
                // nothing to hide.
                if (manageList!=null) {
                    manageList!!.visibility = View.GONE
                    manageList!!.clearItems()
                }
            }

            // The result list is built once, on the first input, and put over the page's content
            // below the search page, then reused. close only hides and empties it.
            override fun onTextChanged2(key: String) {
                if (manageList==null){
                    manageList = ListView(context)
                    (listSearch.parent as ViewGroup).addView(manageList)
                    // This result list is always two columns, unlike the screen-width span used
                    // for the tab lists.
                    manageList!!.setupAdapter(R.layout.fv_extend_manger_item, 2)
                    manageList!!.nAdapter?.let {
                        it.onItemClickListener = ListActionListener(this@FvExtend, manageList!!)
                        it.onItemLongClickListener = CallbackAdapter(this@FvExtend, 9)
                    }
                }
                manageList!!.clearItems()
                // The key is wrapped in % so a name matches if it contains the key anywhere. These
                // results take the table's default order and ignore getSortStr. Any % or _ typed
                // by the user also works as a LIKE wildcard.
                for (v in LitePal.where("name like ?", "%$key%").find(KuoZhanSql::class.java)) {
                    manageList!!.addItem(bindExtendItem(ListItem(), v))
                }
                // The list is shown again on every input, because close hides it.
                manageList?.visibility = View.VISIBLE
            }
        }

        // Sets the frame title from a string resource.
        val name = App.getString2(R.string.扩展管理);
        setName(name);

        btnMore.setOnClickListener(PageActionClickListener(context, this, 1))
        btnSearch.setOnClickListener(FvActionClickListener(this, 1))
        tdSearch.setOnKeyListener(KeyHandler(this, 1))
        // Only afterTextChanged does any work. Each edit empties listSearch and runs a new sorted
        // query over the whole table, so typing "ab" runs two queries.
        tdSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                listSearch.clearItems()
                // The editable is placed straight into the pattern. After setSearchMode clears the
                // text, the pattern is "%%", which matches every row with a non-null name.
                LitePal.where("name like ?", "%$editable%").order(getSortStr()).find(KuoZhanSql::class.java).forEach {
                    val item = ListItem()
                    listSearch.addItem(bindExtendItem(item, it));
                }
            }
        })
        btnSearchClose.setOnClickListener(EditorActionClick(this, 10))
        findViewById<View>(R.id.btnSort).setOnClickListener(ClickActionListener(this, 3))

        // The group pages are set up by hopping from the list thread back to the activity thread.
        App.runOnListThread {
            App.runOnActivity(ExtendGroupPagesSetup(this))
        }

        // The column count is the screen width divided by 139dp, with a floor of 1. For example, a
        // 1080px screen at density 3 gives 1080 / 417 = 2 columns.
        val span = AppData.screenWidth / DimenUtils.dp2px(139)
        listSearch.setupAdapter(R.layout.fv_extend_manger_item, if (span < 1) 1 else span)
        listSearch.nAdapter?.apply {
            // hideEmpty keeps the empty placeholder from showing while the search list has no
            // matches.
            hideEmpty = true
            onItemClickListener = ActionForwarder(this@FvExtend, 8)
            onItemLongClickListener = ClickRouter(this@FvExtend, 5)
            onItemChildClickListener = ListenerDispatcher(this@FvExtend, 8)
        }

    }

    /**
     * The layout resource for this frame. The init block looks up its child views by id.
     */
    override fun getLayout(): Int {
        return R.layout.fv_extend_manage
    }

    /**
     * A reload is the same as a full refresh: every list is cleared, the current tab is requeried
     * and the groups are rebuilt.
     */
    override fun onReload() {
        refreshAllPages()
    }

    override fun onHide() {}

    /**
     * Remembers the tab and lazily loads its first page, but only when its list is empty. Tabs
     * that already have items are left alone. SwipeRefreshLayout adds its own spinner child, so a
     * child count of 2 means the list has been added as well.
     */
    override fun onPageChange(position: Int) {
        curPageIndex = position
        val pageItem = nPageAdapter.getPageInfo(position)
        val switch = pageItem.view
        if (switch is SwipeRefreshLayout && switch.childCount == 2) {
            val view = switch.findViewById<View>(R.id.listView)
            if (view != null && view is ListView && view.size() == 0) {
                // Resets paging so loadNext uses offset 0 and clears before adding.
                pageItem.page = 1
                switch.setRefreshing(true)
                // The query runs off the UI thread. loadNext sees it is not on the main thread and
                // queries right away. The spinner is stopped through a separate UI post.
                App.runOnFixedThread {
                    Thread.sleep(100L)
                    loadNext(this, pageItem)
                    App.runWhenReady {
                        switch.setRefreshing(false)
                    }
                }
            }
        }
    }

    /**
     * 关键字搜索
     */
    fun setSearchMode(isSearch: Boolean) {
        // Clearing the text fires the watcher. Entering search mode therefore fills listSearch
        // with every extension, and leaving it runs one more full query into the now hidden list.
        tdSearch.text = ""
        if (isSearch) {
            // Search mode hides the manage and search buttons and shows the close button, the
            // input and the result list. The else branch reverses exactly these five views.
            btnMore.visibility = View.GONE
            btnSearch.visibility = View.GONE
            btnSearchClose.visibility = View.VISIBLE
            tdSearch.visibility = View.VISIBLE
            listSearch.visibility = View.VISIBLE
            DimenUtils.switchKeyboard(tdSearch, false)
        } else {
            btnMore.visibility = View.VISIBLE
            btnSearch.visibility = View.VISIBLE
            btnSearchClose.visibility = View.GONE
            tdSearch.visibility = View.GONE
            listSearch.visibility = View.GONE
            DimenUtils.switchKeyboard(tdSearch, true)
        }
    }


    /**
     * Adapter for group rows. The second delete button appears only when the item's t3 flag is
     * true, and clicks on both buttons go to the adapter's child-click listener.
     */
    class GroupAdapter(data: MutableList<ListItem>) : ListItemAdapter(R.layout.fv_extend_dia_group_item, data){

        override fun convert(holder: ListViewHolder?, item: Any?) {
            super.convert(holder, item)
            if (holder!=null&&item is ListItem){
                holder.getView<View>(R.id.btnDel2).visibility = if (item.t3) View.VISIBLE else View.GONE
                holder.addOnClickListener(R.id.btnDel1, R.id.btnDel2)
            }
        }
    }

    companion object {

        /**
         * 排序方式
         *
         * 0 时间升序
         * 1 时间降序
         * 2 名称升序
         * 3 名称降序
         */
        const val DEFAULT_SORT = 0

        /**
         * Runs when a tab is pulled to refresh. It resets the tab to page 1 and reloads on a
         * coroutine, then stops the spinner on the UI thread.
         */
        fun loadPageAsync(page: PageInfo, extend: FvExtend, refreshLayout: SwipeRefreshLayout) {
            GlobalScope.launch {
                page.page = 1
                loadNext(extend, page)
                App.runWhenReady {
                    refreshLayout.setRefreshing(false)
                }
            }
        }

        /**
         * Loads one page of 30 rows for a tab. If called on the main thread it posts itself to the
         * fixed thread pool and returns, so the database query never runs on the UI thread.
         */
        fun loadNext(extend: FvExtend, page: PageInfo) {
            if (DimenUtils.isMainThread()) {
                App.runOnFixedThread {
                    loadNext(extend, page)
                }
            } else {
                val c = page.view
                // page.view is either the list itself or a SwipeRefreshLayout holding it under
                // R.id.listView. If neither yields a ListView, nothing is loaded.
                val listView = if (c is SwipeRefreshLayout) {
                    val li = c.findViewById<View>(R.id.listView)
                    if (li is ListView) {
                        li
                    } else {
                        c
                    }
                } else {
                    c
                }
                if (listView is ListView) {
                    val page_ = page.page
                    // Page numbers start at 1. Page 1 (or lower) maps to offset 0, and page 3 maps
                    // to (3 - 1) * 30 = 60.
                    val offset = if (page_ <= 1) 0 else (page_ - 1) * 30
                    // Rows are filtered by the tab's integer type and ordered by the current sort.
                    val rows = LitePal.order(extend.getSortStr()).where("type=${page.type}").limit(30).offset(offset).find(
                        KuoZhanSql::class.java)
                    App.runWhenReady {
                    try {
                        // The lock stops refreshAllPages or upHome from changing shared lists
                        // while this batch is applied.
                        extend.writeLock.lock()
                        // Page 1 means a reload, so existing items are replaced rather than
                        // appended.
                        if (page_ == 1 && listView.size() > 0) {
                            listView.clearItems()
                        }
                        // 添加单栏
                        if (listView.size() == 0 && page.type == 2) {
                            // The built-in theme has id -1, which keeps it out of the database-row
                            // branch of onLongClick. It is marked as the current theme when the
                            // configured theme id is -1.
                            val li = ListItem().apply {
                                name = ("单栏(内置备用)")
                                img = ("img:zhuti");
                                id = (-1)
                                t2 = (2)
                                msg = ("<font color='#159859'>主题</font>");

                                if(AppConfigUtils.getThemeId() == id){
                                    msg = (msg + "  <font color='#EDA200'>" + App.getString2(
                                        R.string.当前主题) + "</font>");
                                }
                            }
                            listView.addItem(li)
                        }
                        rows.forEach {
                            // Rows are queried on the worker thread and go into the backing list on
                            // the UI thread. The adapter is then told with a full
                            // notifyDataSetChanged.
                            listView.list.add(extend.bindExtendItem(ListItem(), it))
                        }
                    } finally {
                        extend.writeLock.unlock()
                    }

                        // The notify happens after the lock is released but is still on the UI
                        // thread.
                        listView.nAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * Builds one tab: a grid ListView with the screen-width span, wrapped in a
         * SwipeRefreshLayout. The PageInfo and the tab title are appended together, so the page
         * index and the tab index stay in step.
         */
        fun addPageList(extend: FvExtend, name: String, type: Int){
            val rv = SwipeRefreshLayout(extend.context, null)
            val listView = ListView(extend.context, null)
            val span = AppData.screenWidth / DimenUtils.dp2px(139)
            listView.setupAdapter(R.layout.fv_extend_manger_item, if (span<1)1 else span)
            listView.nAdapter?.hideEmpty = true
            listView.nAdapter?.onItemClickListener = ListActionListener(extend, listView)
            listView.nAdapter?.onItemLongClickListener = DispatchListener(extend, listView, 2)
            listView.nAdapter?.onItemChildClickListener = FvExtendItemListener(extend, listView)
            listView.nAdapter?.apply {
                // A custom empty view with a text and an image replaces the adapter's default
                // placeholder.
                val v = View.inflate(extend.context, R.layout.f_err_img, null)
                val text = v.findViewById<TextView>(R.id.text);
                val img = v.findViewById<ImageView>(R.id.img)
                text.visibility = View.VISIBLE
                text.text = "没有扩展O";
                img.setImageResource(R.mipmap.qm)
                setEmptyView(v)
            }
            // loadNext, onPageChange and refreshAllPages all find the list inside the
            // SwipeRefreshLayout by this id.
            listView.id = R.id.listView
            rv.addView(listView)
            val page = PageInfo(rv, name)
            // page.type picks which KuoZhanSql rows loadNext queries for this tab.
            page.type = type;
            page.page = 1
            extend.nPageAdapter.list.add(page)
            extend.nPageAdapter.notifyDataSetChanged()
            extend.mTabLayout.addTab(name)

            listView.nAdapter?.setEnableLoadMore(false)
            listView.nAdapter?.let {
                // Load-more gets this page's PageInfo so it can continue paging this tab.
                it.loadMoreListener = PageLoadMoreListener(page, extend)
                it.nextLoadEnable = true
                it.loadMoreEnable = true
                it.loading = false
                if (it.recyclerView == null) {
                    it.recyclerView = listView
                }
            }

            if (listView.itemAnimator is SimpleItemAnimator) {
                (listView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = true
            }
            // Pull-to-refresh always starts over from page 1.
            rv.setOnRefreshListener { loadPageAsync(page, extend, rv) }
        }
    }

    /**
     * A tap on a type 1 row (t2 == 1) opens it as a "qm:" URL with the row id. Every other kind
     * falls through to the long-press menu at the same touch point, so tapping a theme shows its
     * menu.
     */
    fun onItemClick(x: Float, y: Float, listView: ListView, position: Int) {
        val item = listView.getItem(position) ?: return

        if (item.t2 == 1) {
            onOpenPageListener?.invoke();
            openUrl("qm:${item.id}")
        } else {
            onLongClick(x, y, listView, position);
        }
    }

    /**
     * Empties every tab's list while holding the lock. onPageChange then sees the current tab
     * empty and reloads it. Other tabs reload when they are next selected, because they are empty
     * too.
     */
    fun refreshAllPages(){
        try {
            writeLock.lock()
            nPageAdapter.list.forEach {
                val c = it.view
                if (c is SwipeRefreshLayout) {
                    val li = c.findViewById<View>(R.id.listView)
                    if (li is ListView) {
                        li.clearItems()
                    }
                }
            }
        } finally {
            writeLock.unlock()
        }
        // This must come after the clear. Otherwise onPageChange finds the list still filled and
        // skips the reload.
        onPageChange(curPageIndex)
        upHome()
    }

    /**
     * Builds a popup menu that depends on the item. The item's sign (t) and type (t2) pick among
     * these cases: the ad-block plugin, the script plugin, ordinary database rows (id >= 0) and
     * the built-in theme (negative id). Entries of type 17 carry their on/off state as the string
     * "true" or "false".
     */
    fun onLongClick(x: Float, y: Float, listView: ListView, position: Int) {
        val item = listView.getItem(position) ?: return

        val list = EdListView(context)
        list.setBackgroundResource(R.drawable.bg_r6)
        val menu = EdListMenu
        // t holds the row's sign copied by bindExtendItem. This plugin's switch reads the global
        // ad-block setting, not the row.
        if (item.t2 == 4 && item.t == "ADBLOCKZZIIOOADBLOCK") {
            list.addItem(EdListItem().apply {
                img = "img:shezhi"
                name = App.getString2(R.string.设置)
                type = 16
            })
            list.addItem(EdListItem(15, ""))
            list.addItem(EdListItem().apply {
                img = ""
                name = App.getString2(R.string.启用)
                type = 17
                value = AppConfigUtils.adblockEnabled.toString()
            })
            list.addItem(EdListItem(15, ""))
            list.addItem(EdListItem().apply {
                img = ""
                name = App.getString2(R.string.删除)
                type = 16
            })
        } else if (item.t2 == 4 && item.t == "WEBJAVASCRIPTSCRIPT") {
            // This plugin's switch reflects PluginUtils.enabled.
            list.addItem(EdListItem().apply {
                img = "img:shezhi"
                name = App.getString2(R.string.管理)
                type = 16
            })
            list.addItem(EdListItem(15, ""))
            list.addItem(EdListItem().apply {
                img = ""
                name = App.getString2(R.string.启用)
                type = 17
                value = PluginUtils.enabled.toString()
            })
            list.addItem(EdListItem(15, ""))
            list.addItem(EdListItem().apply {
                img = ""
                name = App.getString2(R.string.删除)
                type = 16
            })
        } else {
            // Database rows have ids of 0 or more. The built-in theme that loadNext adds has id -1
            // and is handled in the else branch.
            if (item.id >= 0) {
                list.addItem(
                    menu.createItem(
                        "img:bianji",
                        App.getString2(R.string.编辑),
                        16
                    )
                )
                list.addItem(
                    menu.createItem(
                        "img:shuqian",
                        App.getString2(R.string.分组),
                        16
                    )
                )
                list.addItem(
                    menu.createItem(
                        "",
                        App.getString2(R.string.克隆),
                        16
                    )
                )

                list.addItem(EdListItem(15, ""))

                // One action per type: run for type 1, set as default theme for type 2 and an
                // enable switch for type 4 (set from t3). Other types get no extra entry.
                when (item.t2) {
                    1 -> list.addItem(
                        menu.createItem(
                            "img:play",
                            App.getString2(R.string.运行),
                            16
                        )
                    )
                    2 -> list.addItem(
                        menu.createItem(
                            "img:zhuti",
                            App.getString2(R.string.设为默认主题),
                            16
                        )
                    )
                    4 -> list.addItem(
                        menu.createItem(
                            "",
                            App.getString2(R.string.启用),
                            17
                        ).apply { value = item.t3.toString() })
                }

                list.addItem(EdListItem(15, ""))

                list.addItem(
                    menu.createItem(
                        "img:fenxiang",
                        App.getString2(R.string.分享),
                        16
                    )
                )
                list.addItem(
                    menu.createItem(
                        "img:zhuye",
                        StringUtils.getString(R.string.添加到主页),
                        16
                    )
                )

                list.addItem(EdListItem(15, ""))

                list.addItem(
                    menu.createItem(
                        "img:yuanma",
                        App.getString2(R.string.生成口令),
                        16
                    )
                )
                list.addItem(
                    menu.createItem(
                        "",
                        App.getString2(R.string.生成EON),
                        16
                    )
                )
                list.addItem(
                    menu.createItem(
                        "img:wenjian",
                        App.getString2(R.string.导出文件),
                        16
                    )
                )

                list.addItem(EdListItem(15, ""))

                list.addItem(
                    menu.createItem(
                        "",
                        App.getString2(R.string.删除),
                        16
                    )
                )
            } else {
                // A negative id gets a menu only when it is a theme. Any other negative-id item
                // returns without showing anything.
                if (item.t2 != 2) return
                list.addItem(EdListItem().apply {
                    img = "img:bianji"
                    name = App.getString2(R.string.编辑)
                    type = 16
                })
                list.addItem(EdListItem().apply {
                    img = ""
                    name = App.getString2(R.string.克隆)
                    type = 16
                })
                list.addItem(EdListItem().apply {
                    img = "img:zhuti"
                    name = App.getString2(R.string.设为默认主题)
                    type = 16
                })
                list.addItem(EdListItem().apply {
                    img = ""
                    name = "主题说明"
                    type = 16
                })
                list.addItem(EdListItem().apply {
                    img = ""
                    name = App.getString2(R.string.删除)
                    type = 16
                })
            }
        }

        // 在长按位置弹出菜单
        App.runOnActivity(cn.obsavan.page.fv.LongClickMenuAction(list, x, y, item, this, listView, position))
    }

    /**
     * Fills the given item from a row and returns that same item. For the two built-in plugin
     * signs, the row's enable flag is first overwritten in memory with the live global setting, so
     * the list shows the real state. The row is not saved here.
     */
    fun bindExtendItem(item: ListItem, sql: KuoZhanSql): ListItem {
        if (sql.sign == "WEBJAVASCRIPTSCRIPT") {
            sql.enable = PluginUtils.enabled
        } else if(sql.sign == "ADBLOCKZZIIOOADBLOCK"){
            sql.enable = AppConfigUtils.adblockEnabled
        }

        // Field mapping used across the file: t is the sign, t2 the type and t3 the enabled flag.
        val e = item.apply {
            id = (sql.id.toInt())
            img = (sql.img)
            name = (sql.name)
            t = (sql.sign)
            t2 = (sql.type)
            t3 = (sql.enable)
        }
        // msg is an HTML label chosen by type. For example, a type 4 row with enable = false gives
        // the purple plugin label followed by a space and the not-enabled text.
        e.msg = (
            when(sql.type){
                1 -> {
                    // Only type 1 rows get a button value.
                    e.button = ("aa")
                    ""+"<font color='#2196F3'>"+App.getString2(R.string.轻站)+"</font>"
                }
                2 -> {
                    (""+"<font color='#159859'>"+App.getString2(R.string.主题)+"</font>").run {
                        // The theme that is currently in use gets an extra orange label.
                        if (AppConfigUtils.getThemeId() == e.id){
                            this + "  <font color='#EDA200'>" + App.getString2(
                                R.string.当前主题) + "</font>";
                        } else {
                            this
                        }
                    }
                }
                5 -> {
                    App.getString2(R.string.搜索引擎)
                }
                4 -> {
                    run {
                        "" + "<font color='#B46EAC'>" + App.getString2(
                            R.string.插件
                        ) + "</font>"
                    }.run {
                        if(!sql.enable){
                            this + " " + App.getString2(R.string.未启用)
                        }
                         else {
                            this
                        }
                    }
                }
                else -> {

                    "" +"<font color='#F78282'>"+ App.getString2(R.string.未设定扩展入口) +"</font>"
                }
            }
            )
        return e
    }

    /**
     * Does nothing until groupList exists. Under the lock it rebuilds the group list from scratch:
     * first the optional "recent" pseudo-groups (ids -1 and -2, both shown by default), then the
     * stored groups in position order. Exceptions during the rebuild are caught and dropped, and
     * the finally block still unlocks.
     */
    fun upHome() {
        groupList?.also { groups ->
            try {
                writeLock.lock()
                groups.list.clear()
                AppData.run{
                    if (getExtendConfig().getBoolean("展示最近使用", true)){
                        groups.list.add(PageItem(-1L, "最近使用"))
                    }
                    if (getExtendConfig().getBoolean("展示最近安装", true)){
                        groups.list.add(PageItem(-2L, "最近安装"))
                    }
                }

                LitePal.order("position asc").find(ExtendGroupSql::class.java).forEach { sql ->
                    val pageItem = PageItem()
                    pageItem.selected = false
                    pageItem.title = sql.name
                    pageItem.pageId = sql.id
                    groups.list.add(pageItem)
                }
                // 没有轻站扩展时选中第二项
                var openid = 0
                // When no type 1 rows exist, the second entry is selected instead of the first.
                // With both pseudo-groups shown, these are the recently used and recently
                // installed entries.
                if (LitePal.where("type=1").count(KuoZhanSql::class.java) == 0) {
                    openid = 1
                }
                // The data-changed and selection updates are posted to the UI thread and run after
                // the lock has been released.
                App.runWhenReady {
                    val homeList = groupList!!
                    App.runWhenReady(HomeListDataChanged(homeList))
                    val selectList = groupList!!
                    val index = openid
                    // The bounds check matters when the list is too short. For example, with both
                    // pseudo-groups turned off and only one stored group, index 1 is out of range
                    // and nothing is selected.
                    if (index < selectList.list.size && index >= 0) {
                        selectList.list[index].selected = true
                        App.runWhenReady(HomeListItemChanged(selectList, index))
                    }
                }
            } catch (e: Exception) {

            } finally {
                writeLock.unlock()
            }
        }
    }
}
