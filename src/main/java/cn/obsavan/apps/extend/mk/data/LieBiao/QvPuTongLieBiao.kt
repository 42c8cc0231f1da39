/*
 * A RecyclerView that a module config turns into a paged list. onInit reads the 界面 settings for
 * row layout, columns, filter tabs, header and paging mode, and binds the 事件 scripts to row taps;
 * onLoad starts page 1 through reset. Every page goes through loadData, which writes filter
 * choices into variables, calls load and then appends the parsed 表项 rows and decides hasMore.
 * Further pages come from the adapter's load-more callback while scrolling, or, in 分页按钮模式, from
 * buttons that clear the list first.
 */
package cn.obsavan.apps.extend.mk.data.LieBiao

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.list.ClickRouter
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.NoOpResultListener
import cn.obsavan.apps.extend.mk._shuju.LieBiao.ListEventForwarder
import cn.obsavan.apps.extend.mk._shuju.LieBiao.ListEventRouter
import cn.obsavan.apps.extend.mk._shuju.LieBiao.MkListAdapter
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptFunction
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.StringUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.extend.studio.mk.MKFun
import okhttp3.Headers

class QvPuTongLieBiao(context: Context, override val mkv: MKDataHolder): RecyclerView(context), MKV {
    companion object {
        /**
         * Names matched case-insensitively against 界面.样式; a name's index selects the layout at the
         * same index in pageStyleLayouts, so both lists must keep the same order and length.
         */
        val pageStyleNames: List<String> = listOf(
                "单文",
                "单图",
                "左图右文",
                "左图右文B",
                "左图右文H",
                "左文右图",
                "上文下图",
                "上图下文",
                "上图下文2",
                "上图下文3"
        )

        /**
         * Row layouts, one for each entry of pageStyleNames and in the same order.
         */
        val pageStyleLayouts: List<Int> = listOf(
                R.layout.mk_evlist_bq,
                R.layout.mk_evlist_dtp,
                R.layout.mk_evlist_ztyw,
                R.layout.mk_evlist_ztyw_b,
                R.layout.mk_evlist_ztyw_h,
                R.layout.mk_evlist_zwyt,
                R.layout.mk_evlist_swxt,
                R.layout.mk_evlist_stxw,
                R.layout.mk_evlist_stxw2,
                R.layout.mk_evlist_stxw3)

        /** The item type of MkListAdapter is the index into this list. */
        @JvmField
        val layoutIds: List<Int> = pageStyleLayouts

        /** A row tapped while the module has no 点击表项 event opens the row's 地址 (ClickRouter kind 4). */
        @JvmStatic
        fun openItem(owner: QvPuTongLieBiao, adapter: ListAdapter?, view: View?, position: Int) {
            // A row that is not a data item, or has no address, does nothing.
            val item = adapter?.getItem(position) as? QmDataItem ?: return
            val url = item.gStr("地址") ?: return
            // An in-site q: address opens the site's own page.
            if (url.startsWith("q:")) return QvUtils.open(owner.mkv.data, url)
            // Any other address has its variables filled in by replaceVars and is handed to
            // Mg.load.
            Mg.load(owner.mkv.data.replaceVars(url), "")
        }

        /** A row tapped runs the module's 点击表项 event (ListEventForwarder). */
        @JvmStatic
        fun handleItemClick(owner: QvPuTongLieBiao, scope: LocalScope, fn: ScriptFunction, adapter: ListAdapter?, view: View?, position: Int) {
            val item = adapter?.getItem(position) as? QmDataItem ?: return
            // The row event receives the raw screen position of the last touch, recorded by the
            // item touch listener set up in init.
            owner.runListItemEvent(position, item, owner.downX, owner.downY, scope, fn)
        }
    }


    /**
     * Index into pageStyleNames and pageStyleLayouts, set in onInit; 0 when the configured style
     * is missing or unknown.
     */
    var 样式 = 0
    /**
     * Set from 数据倒序 and passed to toDataList for every page.
     */
    var dataDaoxu = false

    override var ev: EvConfig = EvConfig()

    /**
     * All rows shown so far. loadData appends each page, while reset, the paging buttons and
     * PageIndexHandler clear it; it is the list given to MkListAdapter.
     */
    var dataList = ArrayList<QmDataItem>()
    var dataAdapter = MkListAdapter(dataList)

    /**
     * Placeholder shown before any rows exist; it reads 加载中 until a load ends with no rows, then
     * 无数据.
     */
    private lateinit var emptyView: TextView
    /**
     * Whether another page may be requested; recomputed in each load callback and set back to true
     * by reset.
     */
    private var hasMore = false

    init {
        overScrollMode = OVER_SCROLL_NEVER
        adapter = dataAdapter
        // Change animations are turned off so that notifyItemChanged, used on the load-more
        // footer, redraws a row in place without a cross-fade.
        val animator = itemAnimator
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
        addOnItemTouchListener(object: RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Each touch that reaches the list records its raw screen position; returning
                // false never takes the gesture, so scrolling and row clicks still work.
                downX = e.rawX
                downY = e.rawY
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        })

        emptyView = TextView(context).apply {
            minHeight = DpUtils.dp2px(50)
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(App.getColor(R.color.text))
            text = App.getString(R.string.加载中)
            layoutParams = RecyclerView.LayoutParams(-1, DpUtils.dp2px(80))
        }

        dataAdapter.setEmptyView(emptyView)
        hasMore = true
    }

    /**
     * True in 分页按钮模式: one page is shown at a time and paging is done with buttons instead of
     * scroll-triggered loading.
     */
    var btnMode = false
    private var btnView: View? = null
    private var btnJump: TextView? = null
    private var btnPrev: View? = null

    /**
     * Set by onInit; when true and btnMode is off, loadData stops the list after its first page.
     */
    private var nestedScrollDisabled = false
    fun loadData(url: String?){
        // Before each request, each filter tab's selected item (the first one when nothing is
        // chosen) is written to the variable named by that tab's TAG, so the request sees the
        // current filter.
        mScreenView?.let {
            val mRunCx = mkv.data
            for (view in it.listViews) {
                if (view.curSelect == -1) view.curSelect = 0
                view.getItem(view.curSelect)?.let { msg ->
                    mRunCx.putVariable(view.TAG, msg.msg ?: "")
                }
            }
        }
        // The empty placeholder is used only while scroll mode still expects data; in button mode
        // it stays off.
        if (hasMore && !btnMode) dataAdapter.isUseEmpty(true) else dataAdapter.isUseEmpty(false)
        // Progress reaches 60 when the request starts and 100 once its result has been handled.
        pageProgressCallback?.invoke(60)
        // Holds back the load-more callback from starting another page until this result arrives.
        loading = true

        // A non-empty url is stored under MMM目标加载地址; a null or empty url leaves the earlier value
        // in place.
        if (!url.isNullOrEmpty()) {
            mkv.data.putVariable("MMM目标加载地址", url)
        }
        load(object : MKV.ParseCallback {
            override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {
                // Rows parsed from this response's 表项 array, in reverse order when 数据倒序 is set.
                val dataAdapterNew = ArrayList<QmDataItem>()
                val arr = result.getArrayObj("表项")
                if(arr == null) {
                    hasMore = false
                } else {
                    toDataList(dataAdapterNew, dataDaoxu,
                            arr, 样式)
                }

                // More pages are assumed only when the request's url, or failing that its post
                // body, contains the #PN# placeholder.
                hasMore = item?.url?.contains("#PN#") == true
                if(!hasMore) {
                    hasMore = item?.post?.contains("#PN#") == true
                }
                if (hasMore) {
                    // 如果禁用嵌套滑动
                    if(nestedScrollDisabled && !btnMode) {
                        // In scroll mode with nested scrolling off, the list shows one page only.
                        hasMore = false
                    } else {
                        // A page no larger than the rows already held may repeat the last page, so
                        // it is checked before being appended; an empty page ends paging.
                        if (dataList.size >= dataAdapterNew.size) {
                            if (dataAdapterNew.size == 0) {
                                hasMore = false
                            } else {
                                // 新数据末尾与已有数据末尾相同，视为没有更多
                                val compareCount = if (dataAdapterNew.size >= 2) 2 else dataAdapterNew.size
                                // Compares the last one or two rows of both lists by their datas
                                // maps. Example: with 20 rows held, a new page of 20 whose last
                                // two rows match rows 19 and 20 field for field counts as the same
                                // page, so hasMore becomes false and nothing is added.
                                val isSameData = (1..compareCount).all { i ->
                                    val dataItem1 = dataList[dataList.size - i]
                                    val dataItem2 = dataAdapterNew[dataAdapterNew.size - i]
                                    dataItem1.datas.size == dataItem2.datas.size && dataItem1.datas.all {
                                        it.value == dataItem2.datas[it.key]
                                    }
                                }
                                hasMore = !isSameData
                                if (!isSameData) {
                                    dataList.addAll(dataAdapterNew)
                                }
                            }
                        } else {
                            // A page larger than the rows held cannot be a repeat, so it is
                            // appended and paging continues.
                            hasMore = true
                            dataList.addAll(dataAdapterNew)
                        }
                    }
                } else {
                    // Without paging, the page is appended as it is.
                    dataList.addAll(dataAdapterNew)
                }

                refreshAdapter()
                App.runOnUi {
                    if (!hasMore) {
                        // When paging looked finished, a non-blank 下页 value in the response still
                        // allows one more page.
                        val nextPage = result.getStr("下页")
                        hasMore = (!nextPage.isNullOrEmpty()) && nextPage.trim().isNotEmpty()
                    }

                    if(!btnMode) {
                        dataAdapter.isUseEmpty(true)
                        if (hasMore) {
                            // The adapter calls this when the user scrolls to the end. In scroll
                            // mode, and only when no request is running, it asks loadNextPage for
                            // the next page; when none is left it ends loading, passing whether
                            // the list is still on page 1.
                            dataAdapter.loadMoreListener = ListAdapter.LoadMoreListener {
                                if (btnMode) {
                                    dataAdapter.loadMoreEnd(true)
                                } else {
                                    if(!loading) {
                                        if (!loadNextPage()) dataAdapter.loadMoreEnd(curPageSize <= 1)
                                    }
                                }
                            }
                            dataAdapter.nextLoadEnable = true
                            dataAdapter.loadMoreEnable = true
                            dataAdapter.loading = false
                            // The adapter is given this list as its recyclerView only when it has
                            // none yet.
                            if (dataAdapter.recyclerView == null) {
                                dataAdapter.recyclerView = this@QvPuTongLieBiao
                            }
                            dataAdapter.loadMoreComplete()
                        } else {
                            dataAdapter.loadMoreEnd(curPageSize <= 1)
                        }
                    } else {
                        dataAdapter.isUseEmpty(false)
                    }

                    // The placeholder changes from 加载中 to 无数据 only after a response leaves the
                    // list empty.
                    if (dataList.size == 0) {
                        emptyView.text = App.getString(R.string.无数据)
                        emptyView.setTextColor(App.getColor(R.color.text))
                    }
                }

                // The callback is cleared after reporting 100, so only the first load after onLoad
                // reports progress.
                pageProgressCallback?.invoke(100)
                pageProgressCallback = null
                // Clearing loading after the result is handled lets the next scroll-triggered load
                // through.
                loading = false
            }
        })

        // task
        dataAdapter.projectId = mkv.data.taskData.appId
    }

    /**
     * Returns false without loading when hasMore is false. Otherwise it advances curPageSize,
     * which also writes PN, and loads the 下页 variable when that is a non-blank string, or calls
     * loadData(null). Example: on page 2 with 下页 unset, PN becomes 3 and loadData(null) runs.
     */
    fun loadNextPage(): Boolean {
        if(hasMore) {
            curPageSize++
            // 动态变量到下一页
            mkv.data.variables["下页"]?.let {
                if (it is String && it.trim().isNotEmpty()) {
                    loadData(it)
                    return true
                }
            }
            loadData(null)
            return true
        }
        return false
    }

    /**
     * Starts over from the first page: rows are cleared, paging is enabled again, the 上页 and 下页
     * variables are dropped, and loadNextPage moves curPageSize from 0 to 1.
     */
    fun reset() {
        dataList.clear()
        refreshAdapter()
        hasMore = true
        curPageSize = 0
        if (mkv.data.variables.containsKey("上页")) {
            mkv.data.variables.remove("上页")
        }
        if (mkv.data.variables.containsKey("下页")) {
            mkv.data.variables.remove("下页")
        }
        loadNextPage()
    }

    /**
     * True while a request started by loadData is running.
     */
    private var loading = false

    /**
     * Current page number, 1 after reset. Setting it also writes PN and, in button mode, updates
     * the jump button's label on the UI thread.
     */
    var curPageSize = 0
        set(value) {
            field = value
            mkv.data.putVariable("PN", value)
            if (btnJump != null) {
                App.runOnUi {
                    btnJump?.text = value.toString()
                }
            }
        }

    /**
     * Filter tabs built from 筛选; null when the module defines none.
     */
    var mScreenView: ScreenView? = null
    /**
     * Raw screen position of the most recent touch on the list, passed to the row and long-press
     * handlers.
     */
    var downX = 0f
    var downY = 0f

    /**
     * Stores 属性 as the 界面 variable and runs 界面操作 first, then builds the list from whatever 界面
     * holds after that, so those operations can change it. When 界面 is missing or is not an
     * EONObject, the list only shows an invalid-configuration message.
     */
    override fun onInit(disabled: Boolean) {
        nestedScrollDisabled = disabled
        // disabled turns off nested scrolling and, in scroll mode, also limits the list to one
        // page in loadData.
        isNestedScrollingEnabled = !disabled

        mkv.config.getEONObj("属性")?.let {
            mkv.data.putVariable("界面", it)
        }
        mkv.config.getArrayObj("界面操作")?.let {
            startParser2(mkv.data, it, NoOpResultListener())
        }

        (mkv.data.getValue("界面") as? EONObject)?.let {
            // Example: 样式 左图右文 gives index 2 and so mk_evlist_ztyw; a missing or unknown style
            // falls back to 0, which is 单文.
            样式 = pageStyleNames.indexOfFirst { name ->
                name.equals(it.getStr("样式") ?: "", true)
            }.takeIf { index -> index >= 0 } ?: 0
            dataAdapter.apply {

                imageWidth = DpUtils.dp2px(it.getInt("图片宽度") ?: 0)
                imageHeight = DpUtils.dp2px(it.getInt("图片高度") ?: 0)
                cornerRadius = it.getInt("图片圆角") ?: 0
                // 0 and 360 are kept as raw values; any other radius is converted from dp to
                // pixels.
                if (cornerRadius != 0 && cornerRadius != 360) {
                    cornerRadius = DpUtils.dp2px(cornerRadius)
                }

                // Column count, with values below 1 treated as 1. Example: 3 columns on a
                // 1080-pixel-wide screen give an itemWidth of 360, plus 5dp padding on each side.
                val pNum = it.getInt("列数") ?: 1
                if (pNum > 1) {
                    val dp5 = DpUtils.dp2px(5)
                    setPadding(dp5, 0, dp5, 0)
                }
                val pNumSafe = if (pNum < 1) 1 else pNum
                itemWidth = AppData.screenWidth / pNumSafe
                dataDaoxu = it.getBoolear("数据倒序") ?: false
                staggered = it.getBoolear("瀑布流") ?: false
                // 瀑布流 uses a staggered grid with gap strategy 0 and recomputes span assignments on
                // every scroll-state change; otherwise a fixed grid is used.
                if (staggered) {
                    val manager = IStaggeredGridLayoutManager(pNumSafe, StaggeredGridLayoutManager.VERTICAL)
                    manager.setGapStrategy(0)
                    layoutManager = manager
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            manager.invalidateSpanAssignments()
                        }
                    })
                } else {
                    layoutManager = IGridLayoutManager(context, pNumSafe)
                }

                // 图片协议头 text is parsed with NetUtils.parseHeaders into the adapter's headers map.
                it.getStr("图片协议头")?.let { h ->
                    headers = NetUtils.parseHeaders(h).toMap().toMutableMap()
                }

                // 筛选 describes filter tabs, one per line, with parts joined by +. The first part
                // becomes the tab's TAG and so its variable name, and the other parts are its
                // options, written either as left=right or as a single word used for both.
                // Example: 类型+全部=all+电影=movie makes a tab with TAG 类型 and two options. A line with
                // fewer than two non-blank parts adds no tab.
                it.getStr("筛选")?.let { scv ->
                    mScreenView = ScreenView(context)
                    val screenView = mScreenView!!
                    (upValue(scv) ?: "").let { sv ->
                        val resetHandler = {
                            reset()
                        }
                        for (d in sv.split("\n")) {
                            if (d.isNotEmpty()) {
                                if (d.replace(" ".toRegex(), "")
                                                .replace("\\s".toRegex(), "").isNotEmpty()) {
                                    val ds = d.split("+")
                                    if(ds.size >= 2) {
                                        val items = ArrayList<ListItem>()
                                        for(s in ds) {
                                            if (s.isNotEmpty()) {
                                                if (s.replace(" ".toRegex(), "")
                                                                .replace("\\s".toRegex(), "").isNotEmpty()) {
                                                    items.add(if(s.contains("=")) {
                                                        ListItem(
                                                                StringUtils.left(s, "=")?:"",
                                                                StringUtils.right(s, "=")?: "")
                                                    } else {
                                                        ListItem(s, s)
                                                    })
                                                }
                                            }
                                        };
                                        if(items.size > 1) {
                                            val t = ListView(screenView.context, null).apply {
                                                setupAdapter(R.layout.o_screentab, 1, true)
                                                TAG = items[0].name?:""

                                                setOnTouchListener(screenView.touchListener)
                                                for ((i, item) in items.withIndex()) {
                                                    // The first item only names the tab, so options
                                                    // start from index 1.
                                                    if (i == 0) continue
                                                    addItem(item)
                                                }
                                                nAdapter!!.onItemClickListener = ListEventRouter(this, resetHandler, 0)
                                            }
                                            screenView.listViews.add(t)
                                            t.nAdapter!!.selectedColor = App.getColor(R.color.kuanlv)
                                            t.nAdapter!!.unselectedColor = App.getColor(R.color.text)
                                            t.setSelected(0)
                                            screenView.addView(t, LinearLayout.LayoutParams(-1, DpUtils.dp2px(40)))
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // The filter tabs are placed above the rows as a header.
                    dataAdapter.addHeaderView(screenView)
                }

                // 头部视图
                it.getStr("头部视图")?.let { h ->
                    if(!h.isNullOrEmpty()) {
                        // 头部视图 builds a view through QvUtils.createView; a result that is not a
                        // View is replaced by an error row naming the value.
                        val v = QvUtils.createView(context, h, mkv.data)
                        if(v is View) {
                            dataAdapter.addHeaderView(v)
                            // A header that is itself a module gets nested scrolling turned off
                            // and is loaded on a later turn. It reads pageProgressCallback when
                            // that deferred call runs, not at this point.
                            if(v is MKV) {
                                v.onInit(true)
                                App.runLater {
                                    v.onLoad(pageProgressCallback)
                                }
                            }
                        } else {
                            dataAdapter.addHeaderView(getViewByLocalRes("找不到头部视图：$h"))
                        }
                    }
                }

                headAndEmptyEnable = true
                footAndEmptyEnable = true
                // 分页处理
                btnMode = it.getBoolear("分页按钮模式") ?: false
                // Button mode turns off the empty placeholder and appends a row of previous, jump
                // and next buttons to the footer.
                if (btnMode) {
                    dataAdapter.isUseEmpty(false)
                    btnView = View.inflate(context, R.layout.qv_data_list_nextbtn, null).also { v ->
                        btnJump = v.findViewById(R.id.btJump)
                        btnPrev = v.findViewById(R.id.btPrev)
                        v.findViewById<View>(R.id.btNext)?.setOnClickListener {
                            // Next clears the current rows only when another page exists, so on
                            // the last page the rows stay on screen and loadNextPage does nothing.
                            if (hasMore) {
                                dataList.clear()
                                refreshAdapter()
                            }
                            loadNextPage()
                        }
                    }
                    btnPrev?.setOnClickListener { loadPrevPage() }
                    // Jump asks for a page number, prefilled with the current page, and hands it
                    // to PageIndexHandler.
                    btnJump?.setOnClickListener { DiaUtils.input(curPageSize.toString(), PageIndexHandler(this@QvPuTongLieBiao)) }

                    // 按钮加入底部视图
                    val footer = btnView!!
                    if (dataAdapter.footerLayout == null) {
                        dataAdapter.footerLayout = LinearLayout(footer.context).apply {
                            orientation = LinearLayout.VERTICAL
                            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                        }
                    }
                    val layout = dataAdapter.footerLayout!!
                    layout.addView(footer, layout.childCount)
                    // When the footer layout holds only this button row, the adapter is told where
                    // it was inserted. With the empty view showing, that is position 1, or 2 after
                    // a header, and nothing is sent when footer-with-empty is off; otherwise it
                    // follows the headers and rows, e.g. 1 header and 10 rows give position 11.
                    if (layout.childCount == 1) {
                        val position = if (dataAdapter.getEmptyViewCount() == 1) {
                            if (!dataAdapter.footAndEmptyEnable) {
                                -1
                            } else if (dataAdapter.headAndEmptyEnable && dataAdapter.getHeaderLayoutCount() != 0) {
                                2
                            } else {
                                1
                            }
                        } else {
                            dataAdapter.getHeaderLayoutCount() + dataAdapter.data.size
                        }
                        if (position != -1) {
                            dataAdapter.notifyItemInserted(position)
                        }
                    }
                }

            }


        } ?: run {
            // Without a 界面 object, the list shows an invalid-configuration message as its empty
            // view.
            dataAdapter.setEmptyView(getViewByLocalRes(
                    App.getString(R.string.无效的页面配置)
            ))
        }

        adapter = dataAdapter

        // 点击事件
        mkv.config.getArrayObj("事件")?.let {
            // Row events come from 事件; when the config has no 事件 array, no row listeners are set
            // here. Each entry is parsed by MKFun.parse and skipped when it has no operation.
            // Otherwise it is evaluated so that it defines a function named after the event, and
            // that function is taken out of functionMap and bound to the adapter.
            var hasClickEvent = false
            var hasLongClickEvent = false
            for (ob in it.datas) {
                if (ob is EONObject) {
                    val ev = MKFun.parse(ob, false)
                    if (ev.operation == null) continue
                    EvalVisitor(mkv.data).evalScript(ev.toCode("事件"))
                    val fn = mkv.data.functionMap.remove(ev.name) ?: continue
                    when (ev.name) {
                        "点击表项" -> {
                            // A 点击表项 function counts only with zero or two parameters; otherwise
                            // the forwarder set here is replaced below by the default ClickRouter.
                            hasClickEvent = fn.params.isEmpty() || fn.params.size == 2
                            dataAdapter.onItemClickListener = ListEventForwarder(this, mkv.data, fn)
                        }
                        "长按表项" -> {
                            hasLongClickEvent = fn.params.isEmpty() || fn.params.size == 2
                            // A long press runs the script with the row's position, its item and
                            // the last touch point, and returns true to consume the press.
                            dataAdapter.onItemLongClickListener = ListAdapter.ItemLongClickListener { _, _, p ->
                                runListItemEvent(p, dataList[p], downX, downY, mkv.data, fn); true }
                        }
                    }
                }
            }
            // 默认事件
            if (!hasClickEvent) {
                // Default tap handling, also used when the script's parameter count did not fit.
                dataAdapter.onItemClickListener = ClickRouter(this, 4)
            }

            if (!hasLongClickEvent) {
                // The default long press passes the row's stringMap and the last touch point to
                // longItem.
                dataAdapter.onItemLongClickListener = ListAdapter.ItemLongClickListener { _, _, p ->
                    longItem(downX, downY, dataList[p].stringMap, null); true }
            }
        }
    }

    /**
     * Progress reporter given to onLoad; loadData reports 60 and 100 through it and then clears
     * it.
     */
    var pageProgressCallback: ((Int) -> Unit)? = null

    /**
     * Inflates the f_error layout as a TextView; a null info keeps the layout's own text.
     */
    internal fun getViewByLocalRes(info: String?): View {
        val view = View.inflate(context, R.layout.f_error, null) as TextView
        if (info != null) {
            view.text = info
        }
        return view
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAdapter () {
        // Runs on the activity's thread. If notifyDataSetChanged throws, for example while the
        // RecyclerView is computing a layout, it is tried once more through a Handler post.
        App.runOnActivity {
            try {
                dataAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                Handler().post { dataAdapter.notifyDataSetChanged() }
            }
        }
    }

    /**
     * The list keeps no saved state: ininRecord ignores its input and record always returns null.
     */
    override fun ininRecord(obj: EONObject?) {

    }

    override val record: EONObject?
        get() {
            return null
        }

    /**
     * Never consumes the back press; it returns false after the MKV default runs.
     */
    override fun onBack(): Boolean {
        super.onBack()
        return false
    }

    override fun onAddView(v: View) {}

    override fun onInitView(obj: EONObject?) {}

    override fun v(): View = this

    override val typeName: String
        get() = "列表"

    /** Stops at page 1; otherwise steps back a page, from a non-blank 上页 address when set. */
    fun loadPrevPage() {
        // Example: on page 3 with a non-blank 上页, the rows are cleared, curPageSize becomes 2
        // (which writes PN) and 上页 is loaded; without a 上页 value, loadData(null) is used.
        if (curPageSize <= 1) {
            App.toast("已经是第一页了")
            return
        }
        dataList.clear()
        refreshAdapter()
        curPageSize--
        val prev = mkv.data.getValue("上页")
        loadData(if (prev is String && prev.trim().isNotEmpty()) prev else null)
    }

    /**
     * Keeps the callback for loadData, reports 50, and restarts from page 1 through reset.
     */
    override fun onLoad(callback: ((Int) -> Unit)?) {
        pageProgressCallback = callback
        callback?.invoke(50)
        reset()
    }
}
