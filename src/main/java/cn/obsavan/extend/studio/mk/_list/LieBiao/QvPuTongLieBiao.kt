/*
 * Shows a script-driven, paginated list of data items in a RecyclerView whose single adapter
 * (TagItem) is built on the same ArrayList as dataList, so items are changed in that list and the
 * adapter is then notified through re. onInitView reads the view attributes (layout style, image
 * size, columns, waterfall, filter bar, head view, page-button mode), and onInit installs default
 * click and long-click actions that addListener can replace with script handlers. onLoad starts
 * the first page through reLoad. loadNext, loadPrev and loadTo move the page counter curPageSize
 * and call loadData, whose callback appends the parsed items and decides isNext. The last raw
 * touch coordinates are kept in downX and downY and passed to the click handlers.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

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
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.KZUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.J2Node
import com.tugoubutu.liulanqi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.s_2

class QvPuTongLieBiao(context: Context, override val mkv: MkContext) : RecyclerView(context),MKV {
    override var ev: JianViewObjectData = JianViewObjectData()
    
    /**
     * Assigned once in init with dataList as its backing list. Its click fields i and j are
     * assigned by both onInit and addListener, and the later assignment wins.
     */
    lateinit var dataAdapter: TagItem
    override val typeName: String
        get() = "列表模块"

    override val record: EON?
        get() = null

    override fun ininRecord(eon: EON?) {}

    override fun onAddView(view: View) {}

    override fun onInitView(eon: EON?) {}

    /**
     * Filter bar built from the 筛选 attribute. It stays null when that attribute is absent, and
     * loadData then writes no filter variables.
     */
    var mScreenView: ScreenView? = null


    companion object{
        /**
         * Names accepted by the 样式 attribute. A name's position is the view-type index that init
         * registers with the layout at the same position in layoutIds, so both lists must keep the
         * same order and length.
         */
        private val layouNames = listOf("单文","单图","左图右文","左图右文B","左图右文H","左文右图","上文下图","上图下文","上图下文2","上图下文3")

        /**
         * Item layouts, registered in init as view types 0 to 9 in this order.
         */
        private val layoutIds = listOf(
            R.layout.mk_evlist_bq,
            R.layout.mk_evlist_dtp,
            R.layout.mk_evlist_ztyw,
            R.layout.mk_evlist_ztyw_b,
            R.layout.mk_evlist_ztyw_h,
            R.layout.mk_evlist_zwyt,
            R.layout.mk_evlist_swxt,
            R.layout.mk_evlist_stxw,
            R.layout.mk_evlist_stxw2,
            R.layout.mk_evlist_stxw3
        )
    }

    /**
     * Raw screen coordinates of the last touch event seen by the item touch listener in init.
     * Every intercepted event updates them, not only the down event, and the click handlers read
     * them when a click fires.
     */
    var downX = 0f
    var downY = 0f

    override fun addListener(name: String, j2: J2Node, data: JianLeiApi) {
        when (name) {
            "项目被点击", "点击表项" -> {
                // Script handler for item clicks. The script context gets the item's index and its
                // EON, and each field of the item is also copied into its variables so the script
                // can read fields by name.
                dataAdapter.i = { _, view, i ->
                    val lei = JianLei2(data, j2, i, dataList[i].toEon())
                    val datas = dataList[i].getDatas()
                    lei.vars.putAll(datas)
                    if(view != null){
                        // The touch position is passed only when the adapter supplies a view for
                        // the click.
                        lei.setConf("x",downX)
                        lei.setConf("y",downY)
                    }
                    Jian.runNode(j2,lei)
                }
            }
            "项目被长按", "长按表项" -> {
                // Long-click handler built the same way as the click handler; returning true marks
                // the long click as consumed.
                dataAdapter.j = { _, view, i ->
                    val lei = JianLei2(data, j2, i, dataList[i].toEon())
                    val datas = dataList[i].getDatas()
                    lei.vars.putAll(datas)

                    if(view != null){
                        lei.setConf("x",downX)
                        lei.setConf("y",downY)
                    }
                    Jian.runNode(j2,lei)
                    true
                }
            }
            else -> super.addListener(name, j2, data)
        }
    }

    override suspend fun onInit(superIsScroll: Boolean) {
        withContext(Dispatchers.Main) {
            // Default actions. A click opens the item's 地址 field, falling back to url; an item
            // with neither field, or with an empty value, does nothing.
            dataAdapter.i = { _, _, i ->
                val jo = dataList[i]
                var url = jo.gStr("地址")
                if(url == null){
                    url = jo.gStr("url")
                    if(url == null) url =""
                }
                if(url.isNotEmpty()){
                    // Example: q:news becomes q:news.mk, while q:news.e3v and addresses without
                    // the q: prefix are left unchanged.
                    if(url.startsWith("q:") && !url.endsWith(".mk") && !url.endsWith(".e3v")){
                        url+=".mk"
                    }
                    // The address is embedded as a quoted literal in a generated 打开 call, so it is
                    // escaped first; the item's string map and the touch point go along with the
                    // event.
                    runEvent(E3Node("打开(\"${toStrLiteral(url)}\")"),downX, downY, jo.getStringMap())

                }
            }
            // The default long click copies only the 项目被长按 entry of the node's 属性 object into a
            // fresh EON and hands it to longItem; when no such entry exists, the EON stays empty.
            dataAdapter.j = { _, _, i ->
                val item = dataList[i]
                val evLongObj = EON()
                val eonObj = mkv.node.getEONObj("属性")
                val b = eonObj?.get("项目被长按")
                if(b != null){
                    evLongObj["项目被长按"] = b
                }
                // 调用longItem方法执行项目长按事件处理逻辑
                longItem(downX, downY, item.getStringMap(),evLongObj)
                true
            }
        }
        // Stored for loadData, which turns paging off in scroll mode when an outer container
        // already scrolls.
        this.superIsScroll = superIsScroll
        super.onInit(superIsScroll)
        // 外层可滚动时关闭嵌套滚动
        isNestedScrollingEnabled = superIsScroll.not()
    }

    /**
     * Backslashes are doubled before quotes are escaped, because the other order would also double
     * the backslash just added in front of each quote. Example: a"b becomes a\"b, and a\b becomes
     * a\\b.
     */
    private fun toStrLiteral(value: String): String {
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
    }

    override suspend fun onInitView(viewAttr: EON?, superIsScroll: Boolean) {

        // 如果样式参数为空，则创建并设置一个带有错误信息的文本视图
        if(viewAttr == null){
            // Without attributes, the list shows only an error text in one column and returns
            // before the rest of the setup.
            layoutManager = IGridLayoutManager(1)
            val errorView = View.inflate(context, R.layout.f_error, null) as TextView
            errorView.text = App.string(R.string.无效的页面配置)
            dataAdapter.D(errorView)
            return
        }
        
        // 解析样式参数中的"样式"字段，确定布局样式
        var style = viewAttr.getStr("样式")
        
        if(style == null ) style = ""
        // Case-insensitive match against layouNames; an unknown or missing 样式 falls back to 0.
        // Example: 左图右文 selects index 2, which is layout mk_evlist_ztyw.
        样式 = 0
        for (index in layouNames.indices) {
            if (style.equals(layouNames[index],true)) {
                样式 = index
                break
            }
        }
        
        // Sizes are given in dp and converted to pixels; a missing value becomes 0.
        dataAdapter.imageWidth = DpUtils.dp(viewAttr.getInt("图片宽度") ?: 0)
        
        dataAdapter.imageHeight = DpUtils.dp(viewAttr.getInt("图片高度") ?: 0)
        
        dataAdapter.imageRadius = viewAttr.getInt("图片圆角") ?: 0
        
        // Radius values 0 and 360 are kept as given. Any other value is treated as dp and
        // converted, so 8 becomes DpUtils.dp(8).
        if (dataAdapter.imageRadius != 0 && dataAdapter.imageRadius != 360) {
            dataAdapter.imageRadius = DpUtils.dp(dataAdapter.imageRadius)
        }
        
        // 读取列数
        var lie = viewAttr.getInt("列数") ?: 1
        // 当显示多列时添加间距
        if(lie > 1){ // 处理多列布局的内边距设置
            val h5 = DpUtils.dp(5)
            // 设置RecyclerView的内边距，左右各5dp
            this.setPadding(h5,0, h5,0)
        }
        // The clamp comes after the padding check, so a column count of 0 or below gives one
        // column with no padding.
        if (lie < 1) lie = 1

        // Column width ignores the 5dp side padding. With a 1080-pixel screen and 3 columns, each
        // item gets 360 pixels.
        dataAdapter.itemWidth = (AppData.screenWidth / lie)

        // Read here and passed to toDataList each time a page is parsed.
        倒序 = viewAttr.getBoolean("数据倒序") ?: false
        
        // 设置瀑布流效果
        dataAdapter.waterfall = (viewAttr.getBoolean("瀑布流") ?: false)
        // 如果启用了瀑布流效果，设置为瀑布流布局管理器
        if(dataAdapter.waterfall){// 处理瀑布流布局（Staggered Grid Layout）
            // 创建瀑布流布局管理器，设置列数
            val m = IStaggeredGridLayoutManager(lie)
            m.e1()
            
            layoutManager = m
            
            // On each scroll-state change, the manager's own hooks are called. A new listener is
            // added every time onInitView runs with 瀑布流 enabled.
            val listener = object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    m.B.b()
                    m.p0()
                }
            }
            
            addOnScrollListener(listener)
        }else{
            layoutManager = IGridLayoutManager(lie)
        }
        
        // 图片协议头
        viewAttr.getStr("图片协议头")?.let {
            dataAdapter.imageHeaders = NetUtils.toHeaders(it)
        }
        
        // After upValue, the 筛选 text holds one filter per line, written as parts joined by +. The
        // first part names the variable, and the rest are options written either as label=value or
        // as a bare word. Example: 类型+全部=all+电影=movie gives a row tagged 类型 with options 全部 and
        // 电影.
        viewAttr.getStr("筛选")?.let {
            mScreenView = ScreenView(context).also { screenView ->
                screenView.setOrientation(LinearLayout.VERTICAL)
                screenView.setPadding(0,DpUtils.dp(5),0,0)
                val views = ArrayList<ListView>()
                screenView.listViews = views
                val upStr = upValue(it) ?: ""
                for (str in upStr.split("\n")) {

                    if(str.isEmpty()) continue
                    if(str.replace(Regex("\\s"),"").replace(" ","").isEmpty())continue

                    // A line needs at least one + to be considered. Blank parts are dropped
                    // afterwards, so 类型+ still ends with a single item and is skipped below.
                    val fs = str.split("+")
                    if(fs.size < 2) continue

                    val datas = ArrayList<ListItem>()

                    for (item in fs) {
                        if(item.isEmpty()) continue

                        if(item.replace(Regex("\\s"),"").replace(" ","").isEmpty())continue

                        if(item.contains("=")){
                            val tag = StringUtils.left(item, "=") ?: ""
                            val vu = StringUtils.right(item, "=") ?: ""
                            
                            datas.add(ListItem(tag,vu))
                        }else{
                            datas.add(ListItem(item,item))
                        }
                    }
                    

                    if (datas.size > 1) {
                        val view1 = ListView(screenView.context, null)

                        view1.setup(R.layout.o_screentab, 1, true)
                        
                        // The first part's name becomes the tag, which loadData uses as the
                        // variable name for the selected option; only the parts after it are shown
                        // as options.
                        view1.setTAG(datas[0].getName() ?: "")
                        
                        view1.setOnTouchListener(screenView.touchListener)
                        for (index in 1 until datas.size) {
                            view1.add(datas[index])
                        }

                        // 切换筛选项后重新加载
                        view1.getNAdapter()!!.i = { _, _, position ->
                            view1.setSelected(position)
                            reLoad()
                        }
                        
                        views.add(view1)
                        view1.getNAdapter()!!.selectable = true

                        view1.getNAdapter()!!.selectedColor = App.color(R.color.kuanlv)
                        
                        view1.getNAdapter()!!.textColor = App.color(R.color.text)

                        // The first option is preselected, so the first load already has a value
                        // for each row.
                        view1.setSelected(0)
                        
                        screenView.addView(view1,LinearLayout.LayoutParams(-1,DpUtils.dp(40)))

                    }
                }
                
                // The filter bar is handed to the adapter even when no line produced a row.
                dataAdapter.n(screenView)
            }
        }

        // 处理头部视图
        val headId = viewAttr.getStr("头部视图")
        headId?.let { head ->
            if(head.isNotEmpty()){
                // A head view that is not a View is replaced by an error text naming the requested
                // id. A head view that is also an MKV is initialised and loaded in the background,
                // with superIsScroll true and this list's progress callback.
                val headView = KZUtils.createHeadView(context, head, mkv.runLei)
                if(headView !is View){
                    val errorView = View.inflate(context, R.layout.f_error, null) as TextView
                    val headererror = "找不到头部视图：${head}"
                    errorView.text = headererror
                    dataAdapter.n(errorView)
                }else{
                    dataAdapter.n(headView)
                    if(headView is MKV){
                        GlobalScope.launch {
                            headView.onInit(true)
                            headView.onLoad(pageProgressCallback)
                        }
                    }
                }
            }

        }

        dataAdapter.q = true
        dataAdapter.r = true

        按钮模式 = viewAttr.getBoolean("分页按钮模式") ?: false
        
        dataAdapter.extendId = mkv.runLei.extend().getId()

        // Page-button mode: instead of appending pages on scroll, a footer with previous, next and
        // page-number buttons replaces the list contents page by page.
        if (按钮模式) {
            dataAdapter.E(false)
            
            mNextPageBtView = View.inflate(
                context, R.layout.qv_data_list_nextbtn, null )
            mNextPageViewCount = mNextPageBtView?.findViewById(R.id.btJump) 
            mNextPageViewPrev =mNextPageBtView?.findViewById(R.id.btPrev) 
            mNextPageViewNext=mNextPageBtView?.findViewById(R.id.btNext) 

            // loadNext returns false only when isNext is false, so the toast appears exactly when
            // no further page is known. Otherwise, the current page is cleared before the next one
            // loads.
            mNextPageViewNext?.setOnClickListener {
                // The next page replaces the current one, as with the previous and jump buttons.
                if (isNext) {
                    dataList.clear()
                    re()
                }
                if (!loadNext() && !isNext) {
                    App.toast(App.string(R.string.没有更多数据了))
                }
            }
            mNextPageViewPrev?.setOnClickListener {
                loadPrev()
            }
            // The jump button shows the current page number. A non-empty input goes to loadTo,
            // which rejects values of 0 or less.
            mNextPageViewCount?.setOnClickListener {
                DiaUtils.input(curPageSize.toString()) { input ->
                    // 如果输入内容为空，则直接返回
                    if (!StringUtils.isEmpty(input)){
                        loadTo(StringUtils.toInt(input))
                    }
                }
            }
            dataAdapter.m(mNextPageBtView)
        }
        
        adapter = dataAdapter
        
    }
    var 按钮模式 = false
    private var mNextPageBtView: View?=null
    private var mNextPageViewCount: TextView?=null
    private var mNextPageViewPrev: View?=null
    private var mNextPageViewNext: View?=null

    private var superIsScroll: Boolean = false
    var 样式 = 0
    /**
     * Declared above init so that it already exists when init hands it to TagItem. It is cleared
     * and appended in place rather than reassigned, because the adapter keeps this same list
     * object.
     */
    var dataList = ArrayList<QmDataItem>()

    /**
     * True while another page may exist. It is set by reLoad and by the load callback, and
     * loadNext checks it before requesting any page.
     */
    var isNext:Boolean=true
        private set

    var 倒序 = false

    /**
     * Receives 50 in onLoad, 60 in loadData and 100 when a load completes, and is then cleared, so
     * only the first load after onLoad reports progress.
     */
    var pageProgressCallback: ((Int) -> Unit)? = null

    override fun onLoad(pageProgressCallback: ((Int) -> Unit)?) {
        this.pageProgressCallback = pageProgressCallback
        pageProgressCallback?.invoke(50)
        reLoad()
    }

    //重载数据
    fun reLoad() {
        // Full reset: the page counter returns to 0 and the stored 上页/下页 addresses are removed, so
        // loadNext requests page 1 from the default address.
        dataList.clear()
        re()
        isNext = true
        curPageSize=0
        mkv.runLei.delVar("上页")
        mkv.runLei.delVar("下页")
        loadNext()
    }

    /**
     * A non-empty targetUrl is stored as MMM目标加载地址 for load. The selected filter options are
     * written as variables before the request is made.
     */
    private fun loadData(targetUrl:String?=null){

        mScreenView?.let { screenView ->
            val p = mkv.runLei
            val views = screenView.listViews
            for (v in views) {
                // A row with no selection is reset to its first option.
                if(v.getCurSelect() == -1) v.setCurSelect(0)
                val item = v.getItem(v.getCurSelect()) ?: continue
                p.createVar(v.getTAG(),item.getMsg())
            }
        }

        dataAdapter.E(isNext  && 按钮模式.not())

        pageProgressCallback?.invoke(60)

        isLoading = true

        targetUrl?.let {
            if(it.isNotEmpty()){
                mkv.runLei.createVar("MMM目标加载地址",it)
            }
        }
        load(object : MKV.LoadCallback{
            override fun complete(result: EON, response: s_2?, item: NetItem?) {
                
                // Items of the new page are collected in this local list first; the field of the
                // same name is reached through this@QvPuTongLieBiao.
                val dataList = ArrayList<QmDataItem>()

                System.currentTimeMillis()

                val ts = result.getArr("表项")

                if(ts == null){
                    isNext = false
                }else{
                    toDataList(dataList,倒序,ts,样式)
                }

                // A further page is assumed only when the request's url or post body contains the
                // #PN# placeholder.
                val isNextPage = item?.url?.contains("#PN#") ?: false
                isNext = isNextPage
                if(!isNext){
                    isNext = item?.post?.contains("#PN#") ?: false
                }
                
                if(isNext) {
                    // There is no next page in scroll mode when an outer container scrolls, and
                    // none after an empty page.
                    if((superIsScroll && !按钮模式) || dataList.size == 0 ) {
                        isNext= false
                    }else{
                        // 新数据末尾与已有数据末尾相同时视为没有下一页
                        var isR = false
                        // Repeat check: when the list already holds at least as many items as the
                        // new page, the last items of both (up to two) are compared field by
                        // field. If all of them match, the new items are dropped and isNext
                        // becomes false. Example: with 20 items loaded, a new page of 20 whose
                        // last two items equal the current last two adds nothing and stops paging.
                        // In button mode the list is empty before each load, so this branch is
                        // skipped.
                        if(this@QvPuTongLieBiao.dataList.size >= dataList.size){

                            val segmentSize = if(dataList.size < 2) dataList.size else 2
                            var isSame = true
                            for(i in 1..segmentSize){
                                val data0 = this@QvPuTongLieBiao.dataList[this@QvPuTongLieBiao.dataList.size-i]
                                val data = dataList[dataList.size-i]
                                val data0Count = data0.getDatas().size
                                val dataCount = data.getDatas().size

                                if(data0Count != dataCount){
                                    isSame = false
                                    break
                                }

                                // The field counts are already equal, so iterating data0's keys is
                                // enough; a key missing from data yields null and counts as a
                                // difference.
                                for (entry in data0.getDatas()) {
                                    val k = entry.key
                                    val v = data0.getDatas().get(k)
                                    val v1 = data.getDatas().get(k)

                                    if(v != v1){
                                        isSame = false
                                        break
                                    }
                                }

                                if(isSame.not()) break

                            }
                            isR = isSame
                            if(isR){
                                dataList.clear()
                            }
                            isR = isR.not()
                        }else{
                            isR = true
                        }
                        isNext = isR
                    }
                }
                // List changes run on the UI thread: each item is appended to the shared list and
                // notified by its position.
                App.ui {
                    dataList.forEach {
                        val model = it

                        this@QvPuTongLieBiao.dataList.add(model)
                        
                        re(this@QvPuTongLieBiao.dataList.size - 1)
                    }
                    // A non-blank 下页 in the result enables the next page again, even when the
                    // checks above turned it off.
                    if(!isNext){
                        isNext = result.getStr("下页")?.trim()?.isNotEmpty() ?: false
                    }

                    if (按钮模式) {

                        dataAdapter.E(false)
                    } else {
                        dataAdapter.E(true)

                        if (isNext) {
                            // Installed only in scroll mode when a next page exists. It asks for
                            // the next page unless a load is in progress; when loadNext refuses, y
                            // gets false once more than one page has been loaded, and true
                            // otherwise.
                            dataAdapter.h = {
                                if(按钮模式){
                                    dataAdapter.y(true)
                                } else if (!isLoading && !loadNext()) {
                                    dataAdapter.y(if(curPageSize > 1) false else true)
                                }
                            }
                            dataAdapter.d = true
                            dataAdapter.e = true
                            dataAdapter.f = false
                            if (dataAdapter.w == null) {
                                dataAdapter.w = this@QvPuTongLieBiao
                            }
                            if (dataAdapter.v() != 0) {
                                dataAdapter.f = false
                                dataAdapter.d = true
                                dataAdapter.g.a = 1
                                dataAdapter.f(dataAdapter.w())
                            }
                        }else{
                            dataAdapter.y(if(curPageSize > 1) false else true)
                        }
                    }
                    // An empty list after the update replaces the 加载中 text with 无数据.
                    if (this@QvPuTongLieBiao.dataList.size == 0) {
                        setStateTips(App.string(R.string.无数据), R.color.text)
                    }
                }

                pageProgressCallback?.invoke(100)
                pageProgressCallback = null
                
                isLoading = false
            }
        })

        dataAdapter.baseUrl = mkv.runLei.extend().getBaseURL()
    }

    /**
     * Current page, which is 1 for the first load. Every assignment, including ++ and --,
     * republishes the value as the PN variable and updates the jump button text on the UI thread.
     */
    var curPageSize = 0
        set(value) {
            field = value
            mkv.runLei.createVar("PN",value)
            mNextPageViewCount?.let {
                App.ui {
                    mNextPageViewCount?.text = value.toString()
                }
            }
        }

    /**
     * Returns false on page 1 or below. Otherwise, the list is cleared and the previous page loads
     * from the stored 上页 address when that is a non-blank string, or else from the default address
     * with PN one lower.
     */
    private fun loadPrev():Boolean{
        if(curPageSize <= 1){
            App.toast("已经是第一页了")
            return false
        }
        dataList.clear()
        re()
        curPageSize--

        val prev = mkv.runLei.getVar2("上页")

        if(prev is String && prev.trim().isNotEmpty()){
            loadData(prev)
        }else{
            loadData()
        }
        return true
    }

    /**
     * Jumps straight to targetPage by setting PN; the stored 上页/下页 addresses are not used.
     */
    internal fun loadTo(targetPage:Int):Boolean{
        if(targetPage <= 0){
            App.toast("无效页索引")
            return false
        }

        curPageSize = targetPage
        dataList.clear()
        mkv.runLei.createVar("PN",targetPage)
        re()

        loadData()

        return true
    }

    /**
     * Refuses when isNext is false. Otherwise, the page count goes up and the page loads from a
     * non-blank stored 下页 address, or else from the default address. The method returns true
     * before the load finishes.
     */
    internal fun loadNext():Boolean{
        if(!isNext) return false
        curPageSize++

        val next = mkv.runLei.getVar2("下页")

        if(next is String){
            if(next.trim().isNotEmpty()){
                loadData(next)
                return true
            }
        }
        loadData()
        return true
    }

    /**
     * Notifies one position on the UI thread; if that throws, a full refresh is posted to run
     * later.
     */
    internal fun re(p:Int) {
        App.ui {
            try {
                dataAdapter.f(p)
            } catch (e: Exception) {
                Handler().post {
                    dataAdapter.e()
                }
            }
        }
    }

    var isLoading = false

    @SuppressLint("NotifyDataSetChanged")
    private fun re(){
        App.ui {
            try {
                dataAdapter.e()
            } catch (e: Exception) {
                Handler().post {
                    dataAdapter.e()
                }
            }
        }
    }

    /**
     * Event signatures declared for the script engine. Their bodies are empty; the click and
     * long-click handlers are installed in onInit and addListener.
     */
    @JianEvent
    fun 项目被点击() {}

    @JianEvent
    fun 项目被长按(): Boolean = true

    @JianEvent
    fun 项目被点击(@JianParName(name = "索引") i: Int, @JianParName(name = "表项数据") itemdata: EON) {}

    @JianEvent
    fun 项目被长按(@JianParName(name = "索引") 索引: Int, @JianParName(name = "表项数据") itemdata: EON): Boolean = true

    /**
     * Delegates to the overload with true and reports success.
     */
    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }


    /**
     * 设置状态提示文本显示
     * @param tips 提示文本内容
     * @param color 文本颜色资源ID，默认为消息颜色
     */
    internal fun setStateTips(tips:String,color: Int = R.color.msg):Unit{
        emptyView.text = tips
        emptyView.setTextColor(App.color(color))
    }

    /**
     * Created in init and given to the adapter; setStateTips changes its text and color.
     */
    private lateinit var emptyView: TextView

    /**
     * Runs after the property initializers above it, so dataList and emptyView's declaration are
     * already in place.
     */
    init {

        // The adapter is built on dataList itself, which is why loads change that list in place.
        dataAdapter = TagItem(0,dataList)
        dataAdapter.baseUrl = ""
        // View type i maps to layoutIds[i], matching the index chosen from layouNames in
        // onInitView.
        for (i in layoutIds.indices) {
            dataAdapter.F(i, layoutIds[i])
        }

        overScrollMode = View.OVER_SCROLL_NEVER
        adapter = dataAdapter
        if (itemAnimator is SimpleItemAnimator) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        // 设置触摸事件监听器来捕获触摸点坐标
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            // Records the raw coordinates of every intercepted event and returns false, so
            // scrolling and clicks proceed normally.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

        })
        

        // Shows 加载中 until setStateTips replaces the text.
        emptyView = TextView(context)
        emptyView.run {
            minHeight = DpUtils.dp(50)
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(App.color(R.color.text))
            text=App.string(R.string.加载中)
            layoutParams = RecyclerView.LayoutParams(-1, DpUtils.dp(80))
        }
        dataAdapter.D(emptyView)

        isNext = true

    }
}
