/*
 * A RecyclerView that exposes a list of EON rows to the Jian script runtime. nList is shared by
 * reference with nAdapter, so each script method that changes it then refreshes the adapter
 * through ul. addListener installs adapter handlers for item events. On an event, each handler
 * builds a JianLei2 context holding the position and the touch coordinates that the item touch
 * listener last stored, then runs the script node. pFun sets dataClass only for the length of one
 * call, so the 定义 overloads can resolve relative file paths while they run.
 */
package cn.nr19.jian_view.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView
import com.blankj.utilcode.util.FileIOUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class JianListView: RecyclerView, JianView {

    override var ev = JianViewObjectData()

    /**
     * Backing rows for the adapter. Every mutating script method changes this list in place and
     * then refreshes, so code that replaces the list object would disconnect it from nAdapter.
     */
    val nList = ArrayList<EON>()

    /**
     * The adapter gets nList itself, not a copy, so it sees later changes once it is refreshed.
     */
    val nAdapter = JianListAdapter(0, nList)

    // last touch-down position, used as the x / y of item events
    var downX: Float = 0f
    var downY: Float = 0f

    /**
     * Clears both layout strings before the adapter is attached. The default layout is a
     * one-column grid, which the 定义 overloads can replace.
     */
    constructor(context: Context):super(context) {
        nAdapter.itemLayout = ""
        nAdapter.layoutText = ""
        adapter = nAdapter
        nAdapter.listView = this
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = IGridLayoutManager(1)
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Stores raw screen coordinates on every event that passes through here. Returning
                // false leaves scrolling and item clicks to the RecyclerView, and the item
                // handlers read downX and downY later.
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
    }


    override fun getPar(key: String, editer: JianLeiApi?): Any {
        return super.getPar(key,editer)
    }


    override fun getTypeName(): String {
        return "列表框"
    }


    override fun onBack(): Boolean {
        return super.onBack()
    }


    override fun onKill() {
        super.onKill()
    }


    override fun onPause() {
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
    }


    override fun onStart() {
        super.onStart()
    }


    override fun repar() {
        super.repar()
    }


    override fun setEditer2Sel(sel: Boolean) {
        super.setEditer2Sel(sel)
    }


    override fun setPar(key: String, value: Any): Any? {
       return super.setPar(key,value)
    }


    override fun v(): View {
        return super.v()
    }


    /**
     * Each recognised type sets a single adapter property and returns early, so registering the
     * same type again replaces the earlier handler. Any other type falls through to the JianView
     * default.
     */
    override fun addListener(type: String, node: J2Node, api: JianLeiApi) {

        when(type) {
            "项目被点击" -> {
                // The script gets the position p as its only argument. x is the last raw touch X,
                // and y is measured from the clicked row view, which must not be null.
                nAdapter.onItemClick = { _,v,p->
                    val g = JianLei2(api,node, arrayOf<Any>(p))
                    g.setConf("x", downX)
                    g.setConf("y", DimenUtils.getViewY(v!!))
                    Jian.runNode(node,g)
                }
                return
            }
            "项目被长按" -> {
                nAdapter.onItemLongClick = ItemLongClickListener(node,api,this)
                return
            }
            "项目视图被点击" -> {
                nAdapter.onItemViewClick = ItemViewClickListener(node,api = api, listView = this)
                return
            }
            "项目视图被长按" -> {
                nAdapter.onItemViewLongClick = ItemViewLongClickListener(node,api,listView = this)
                return
            }
            "开始加载更多" -> {
                // Both steps are needed: the listener only fires while load-more is enabled.
                // 设置启用加载更多 can switch it off later.
                nAdapter.loadMoreModule.setOnLoadMoreListener(LoadMoreListener(node,api, this))
                nAdapter.loadMoreModule.isEnableLoadMore = true
                return
            }
        }

        super.addListener(type,node,api)
    }

    /**
     * Non-null only while pFun is running; the finally block clears it again.
     */
    private var dataClass: JianLeiApi? = null

    /**
     * For "加载", "定义", "项目布局" and "项目视图", the data object is also passed to the adapter, and the
     * call still continues to the generic dispatch. The two "设置项目视图可…" names add the string form
     * of each argument to one shared viewIds set and return 1 without dispatching. The set is
     * created lazily, keeps insertion order and ignores duplicates.
     */
    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        dataClass = data
        try {
            when (name) {
                "加载","定义","项目布局","项目视图" -> nAdapter.dataApi = data
                "设置项目视图可点击" -> {
                    if (nAdapter.viewIds == null) nAdapter.viewIds = LinkedHashSet()
                    pars.forEach { nAdapter.viewIds!!.add(it.toString()) }
                    return 1
                }
                "设置项目视图可长按" -> {
                    if (nAdapter.viewIds == null) nAdapter.viewIds = LinkedHashSet()
                    pars.forEach { nAdapter.viewIds!!.add(it.toString()) }
                    return 1
                }
            }
            return super<JianView>.pFun(data, name, pars)
        } finally {
            dataClass = null
        }
    }

    companion object {
        @JvmStatic
        fun onLoadMore(node: J2Node,api: JianLeiApi,view: JianListView) {
            Jian.runNode(node,JianLei2(api,view.downX, view.downY))
        }

        @JvmStatic
        fun onItemLongClick(node: J2Node,api: JianLeiApi,view: JianListView,
                   adapter: BaseQuickAdapter<*, *>,childView: View,position: Int
        ): Boolean {
            // Returns true so the long press counts as consumed.
            val g = JianLei2(api,node, arrayOf<Any>(position))
            g.setConf("x", view.downX)
            g.setConf("y", DimenUtils.getViewY(childView))
            Jian.runNode(node,g)
            return true
        }

        @JvmStatic
        fun onItemViewClick(node: J2Node,api: JianLeiApi,view: JianListView, adapter: BaseQuickAdapter<*, *>,childView: View,position: Int) {
            // Clicks on views that are not JianView instances are ignored; the long-press version
            // returns false for them, so the press is not consumed.
            if (childView !is JianView) return
            val it = JianLei2(api,node, position, childView)
            it.setConf("x", view.downX)
            it.setConf("y", view.downY)
            Jian.runNode(node,it)
        }

        @JvmStatic
        fun onItemViewLongClick(node: J2Node,api: JianLeiApi,view: JianListView, adapter: BaseQuickAdapter<*, *>,childView: View,position: Int): Boolean {
            if (childView !is JianView) return false
            val it = JianLei2(api,node, position, childView)
            it.setConf("x", view.downX)
            it.setConf("y", view.downY)
            Jian.runNode(node,it)
            return true
        }
    }

    /**
     * Checks bounds before reading. For example, with 3 rows the valid indices are 0 to 2, so pos
     * 3 throws a ParserException whose message holds 3 and the size 3.
     */
    fun getItem(pos: Int): EON {

        if (pos in nList.indices) {
            return nList[pos]
        } else {
            throw ParserException("索引超出上限 欲取 $pos ，上限${nList.size}", 0)
        }
    }

    @JianFun
    fun 添加底部视图(@JianParName(name = "视图") 视图: JianViewObject) {
        if (视图 is View) {
            nAdapter.addFooterView(视图)
        }
    }

    /**
     * Refreshes only the row at pos, and does so inside ul.
     */
    fun re(pos: Int) {
        ul {
            nAdapter.refreshItem(pos)
        }
    }

    @JianFun
    fun 取(@JianParName(name = "位置") 索引: Int): EON {
        return nList[索引]
    }
    open fun 项目数(): Int {
        return nList.size
    }

    @JianVar
    open fun 成员数(): Int {
        return nList.size
    }

    /**
     * The event declarations have empty bodies; addListener registers the script handlers under
     * the same names.
     */
    @JianEvent
    fun 项目被点击(@JianParName(name = "位置") 索引: Int) {}

    @JianEvent
    fun 项目被长按(@JianParName(name = "位置") 索引: Int) : Boolean{
        return true
    }

    @JianEvent
    fun 项目视图被点击(@JianParName(name = "位置") 索引: Int, @JianParName(name = "视图") 视图: JianView) {}

    @JianEvent
    fun 项目视图被长按(@JianParName(name = "位置") 索引: Int, @JianParName(name = "视图") 视图: JianView) : Boolean{
        return true
    }

    @JianFun
    fun 清空():Boolean {
        nList.clear()
        刷新视图()
        return true
    }
    @JianFun
    open fun 删除(@JianParName(name = "位置") 索引: Int):Boolean {
        // Removing a row shifts the later rows down, so the whole view is redrawn.
        nList.removeAt(索引)
        刷新视图()
        return true
    }
    @JianFun(notes = "整体参数更换")
    fun 设置(@JianParName(name = "位置") 索引: Int, @JianParName(name = "值") eon: EON) {
        nList[索引] = eon
        刷新视图()
    }

    @JianFun
    fun 设置(@JianParName(name = "位置") 索引:Int, @JianParName(name = "键名") 键名: String, @JianParName(name = "键值") 键值: String) {
        getItem(索引).put(键名, 键值)
        re(索引)
    }

    @JianFun
    fun 刷新(@JianParName(name = "位置") 索引: Int) {
        re(索引)
    }
    @JianFun
    fun 加入(@JianParName(name = "值") eon: EON) {
        nList.add(eon)
        // The appended row did not exist before, so the whole view is refreshed.
        刷新视图()
    }
    @JianFun
    fun 插入(@JianParName(name = "位置") 索引: Int, @JianParName(name = "值") eon: EON) {
        nList.add(索引,eon)
        刷新视图()
    }
    @JianFun
    fun 添加(@JianParName(name = "值") 值: EON) {
        加入(值)
    }
    @JianFun
    fun 添加项目(@JianParName(name = "值") 值: EON) {
        加入(值)
    }

    /**
     * 添加头部视图
     * @param 视图 --头部视图原生视图窗口组件
     */
    @JianFun
    fun 添加头部视图(@JianParName(name = "视图") 视图: JianViewObject) {
        if (视图 is View) {
            nAdapter.addHeaderView(视图)
        }
    }

    /**
     * 加载 and 项目布局 both forward to the one-argument 定义.
     */
    fun 加载(@JianParName(name = "项目视图文件路径") 路径: String) { 定义(路径) }

    fun 项目布局(@JianParName(name = "项目视图文件路径") 路径: String) { 定义(路径) }

    @JianFun
    fun 定义(@JianParName(name = "项目视图文件路径") 路径: String) {
        var filePath = 路径
        if (dataClass != null) {
            filePath = dataClass!!.getFileAbsPath(路径)?:filePath
        }
        val text = FileIOUtils.readFile2String(filePath)
        nAdapter.itemLayout = text
    }

    @JianFun
    fun 定义布局(@JianParName(name = "项目视图布局文本") 项目视图布局文本: String,
             @JianParName(name = "水平排序") 水平排序:Boolean,
             @JianParName(name = "行数") 行数: Int) {
        // Any row count below 2, including 0 or a negative value, gives one column. For example,
        // 行数 3 gives a 3-column grid and 0 gives 1. The text goes to layoutText, not itemLayout.
        val layoutManager: LinearLayoutManager = if (水平排序) {
            ILinearLayoutManager().apply { setOrientation(HORIZONTAL) }
        } else {
            IGridLayoutManager(if (行数>1) {行数} else {1} )
        }

        setLayoutManager(layoutManager)

        nAdapter.layoutText = 项目视图布局文本
    }

    @JianFun
    fun 定义(@JianParName(name = "项目视图文件路径") 项目视图文件路径: String, @JianParName(name = "行数") 行数: Int) {
        // Uses the same clamp as 定义布局 (行数 5 gives 5 columns, -1 gives 1), then loads the file as
        // in the one-argument 定义.
        layoutManager = IGridLayoutManager(if (行数>1) {行数} else {1} )
        var filePath = 项目视图文件路径
        if (dataClass != null) {
            filePath = dataClass!!.getFileAbsPath(项目视图文件路径)?:filePath
        }
        val text = FileIOUtils.readFile2String(filePath)
        nAdapter.itemLayout = text
    }


    @JianFun
    fun 定义(@JianParName(name = "项目视图文件路径") 项目视图文件路径: String, @JianParName(name = "水平排序") 水平排序:Boolean) {
        // true gives a horizontal linear layout; false gives a single-column grid.
        layoutManager = if (水平排序) {
            ILinearLayoutManager().apply { setOrientation(HORIZONTAL) }
        } else {
            IGridLayoutManager(1)
        }
        var filePath = 项目视图文件路径
        if (dataClass != null) {
            filePath = dataClass!!.getFileAbsPath(项目视图文件路径)?:filePath
        }
        val text = FileIOUtils.readFile2String(filePath)
        nAdapter.itemLayout = text
    }

    @JianFun
    fun 取视图(@JianParName(name = "位置") 位置: Int): View {
        if (位置<nList.size && 位置>=0) {
            val holder = findViewHolderForLayoutPosition(位置) as BaseViewHolder
            return holder.itemView ?: throw Exception("取项目视图失败，项目未定义")
        } else throw Exception("索引超出列表上限  上限 ${nList.size - 1} ，欲取 $位置")
    }

    @JianFun
    fun 取视图(@JianParName(name = "位置") 位置: Int, @JianParName(name = "标识") 标识: String): View {
        if (位置<nList.size && 位置>=0) {
            val holder = findViewHolderForLayoutPosition(位置) as BaseViewHolder
            val item = holder.itemView
            if (item != null) {
                if (item is JianViewObject) {
                    val p = item.取子视图(标识)
                    if (p != null) {
                        return p as View
                    }
                }
            } else {
                throw Exception("取项目视图失败，项目未定义")
            }
        } else throw Exception("索引超出列表上限  上限 ${nList.size - 1} ，欲取 $位置")


        throw Exception("取项目失败，未找到项目视图 $标识")
    }

    /**
     * z is not used; each call refreshes the full adapter inside ul.
     */
    override fun 刷新视图(z: Boolean) {
        ul {
            nAdapter.refresh()
        }
    }
    @JianFun
    override fun 刷新视图() :Boolean{
        刷新视图(true)
        return true
    }
    @JianFun
    override fun 取子视图(标识名: String): JianViewObject? {
        return super.取子视图(标识名)
    }
    override fun 取子视图(根容器: ViewGroup, 活动标识: String): JianViewObject? {
        return super.取子视图(根容器, 活动标识)
    }

    /**
     * 是否可视
     * @param 状态 --可不可视
     * @return 任意
     */
    @JianFun
    override fun 可视(状态: Boolean): Any = super.可视(状态)
    @JianVar
    override fun 标识(): String {
        return super.标识()
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") 标识: String) {
        super.标识(标识)
    }
    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(对齐方式: String) {
        super.对齐(对齐方式)
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") 对齐方式: String) {
        super.重力(对齐方式)
    }

    @JianVar
    override fun 高度(): Int {
        return super.高度()
    }

    @JianFun
    override fun 高度(@JianParName(name = "高度") 高度: Int) {
        super.高度(高度)
    }

    @JianVar
    override fun 宽度(): Int {
        return super.宽度()
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") 宽度: Int) {
        super.宽度(宽度)
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    @JianEvent
    override fun 长按() {
        super.长按()
    }

    @JianEvent
    fun 开始加载更多() {}

    @JianFun
    fun 加载更多完毕(@JianParName(name = "是否显示加载完毕视图") 是否显示加载完毕视图: Boolean) {
        nAdapter.loadMoreModule.loadMoreEnd(是否显示加载完毕视图)
    }

    /**
     * The bodies are empty because pFun handles both of these names and returns before dispatching
     * here.
     */
    @JianFun
    fun 设置项目视图可点击(@JianParName(name = "项目标识") 项目标识: String) {
    }

    @JianFun
    fun 设置项目视图可长按(@JianParName(name = "项目标识") 项目标识: String) {
    }

    @JianFun
    fun 设置启用加载更多(@JianParName(name = "启用") 启用: Boolean) {
        nAdapter.loadMoreModule.isEnableLoadMore = 启用
    }

}
