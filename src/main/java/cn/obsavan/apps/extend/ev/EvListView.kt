/*
 * Shows a script-driven list of EONObject items in a RecyclerView, with an adapter built over the
 * view's own backing list. Script calls reach the list-editing methods, and each edit ends in
 * re(), which posts an adapter notification through App.runOnUi. addEventListener connects adapter
 * click, long-press and load-more callbacks to script functions, passing the last touch
 * coordinates recorded by an item touch listener. The 定义 overloads and 定义布局 choose the layout
 * manager and the item view source, and gFun hands the current LocalScope to the adapter before
 * those calls.
 */
package cn.obsavan.apps.extend.ev

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.script.app.ScriptFunction
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.obsavan.apps.extend.e3.eobj.ClickAction
import cn.obsavan.apps.extend.e3.eobj.MethodTag
import cn.obsavan.apps.extend.e3.eobj.ParamName

class EvListView(context: Context)
    : RecyclerView(context)
    , E3V {

    /**
     * Layout settings for this view; it starts as a fresh default EvConfig.
     */
    override var ev = EvConfig()

    /**
     * Backing list shared with nAdapter; the adapter only sees a change here after re() is called.
     */
    val nList = ArrayList<EONObject>()
    val nAdapter = EvListViewAdapter(nList)

    init {
        adapter = nAdapter
        overScrollMode = OVER_SCROLL_NEVER
        // Default layout is a one-span grid, the same layout the vertical 定义 overloads set.
        layoutManager = IGridLayoutManager(context,1)
    }

    var downX = 0f
    var downY = 0f

    init {
        // Remember the last touch position so item events can report it
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            // Runs for each touch event the RecyclerView dispatches, so downX/downY hold the raw
            // screen position of the latest event, not only the down event. Returning false means
            // the listener never takes over the gesture, and normal scrolling and item clicks
            // continue.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
    }

    override fun v() = this


    override fun addEventListener(runData: LocalScope, fn: ScriptFunction) {
        // The function name picks the adapter callback; any other name falls through to the E3V
        // default handling.
        when(fn.name){
            "项目被点击" -> {
                nAdapter.setOnItemClickListener { adapter, view, position ->
                    runChildEvent(LocalScope(runData,downX,downY),fn,position)
                }
            }
            "项目被长按" -> {
                nAdapter.setOnItemLongClickListener { adapter, view, position ->
                    runChildEvent(LocalScope(runData,downX,downY),fn,position)
                    // Returning true consumes the long press so it is not also handled as a click.
                    true
                }
            }
            "开始加载更多" -> {
                nAdapter.loadMoreModule.setOnLoadMoreListener {
                    // Load-more events get a plain scope without touch coordinates, because no
                    // item was touched.
                    runChildEvent(LocalScope(runData),fn)
                }

                nAdapter.loadMoreModule.isEnableLoadMore = true
                nAdapter.loadMoreModule.isAutoLoadMore = true
                // Load-more fires automatically at the end of the list, but not while the items do
                // not fill the page.
                nAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
            }
            "项目视图被点击" -> {
                nAdapter.setOnItemChildClickListener { adapter, view, position ->
                    if(view is EV)
                        runChildEvent(LocalScope(runData,downX,downY),fn,position,view)
                }
            }
            "项目视图被长按" -> {
                nAdapter.setOnItemChildLongClickListener { adapter, view, position ->
                    if(view is EV) {
                        runChildEvent(LocalScope(runData,downX,downY),fn,position,view)
                        true
                    } else false
                }
            }
            else -> return super<E3V>.addEventListener(runData, fn)
        }
    }

    override fun gFun(runData: LocalScope, fn: ScriptCall): Any? {
        when(fn.name){
           "定义","项目视图","项目布局","加载" -> {
               // Stores the caller's scope on the adapter for these names, then continues to
               // super.gFun below.
               nAdapter.eventRunData = runData
           }
           "设置项目视图可点击" -> {
               // The set is created lazily, and a LinkedHashSet drops duplicate ids while keeping
               // insertion order.
               if(nAdapter.selectableIds == null) {
                   nAdapter.selectableIds = LinkedHashSet()
               }
               fn.args.forEach {
                   nAdapter.selectableIds!!.add(it.toString())
               }
               // Returning here skips super.gFun, so the empty @MethodTag method with this name
               // does no work on this path.
               return 1
           }
           "设置项目视图可长按" -> {
               // Long-press ids go into the same selectableIds set as click ids.
               if(nAdapter.selectableIds == null) {
                   nAdapter.selectableIds = LinkedHashSet()
               }
               fn.args.forEach {
                   nAdapter.selectableIds!!.add(it.toString())
               }
               return 1
           }
        }
        return super.gFun(runData, fn)
    }

    @MethodTag
    fun 取视图(
        @ParamName(name = "位置") index: Int
    ):View{
        // With 3 items the valid range is 0..2, so index 3 or -1 throws and the message reports an
        // upper bound of 2.
        if(index>=nList.size || index<0)
            throw E3Exception(-1, "索引超出列表上限 " +
                    " 上限 ${nList.size-1} ，欲取 $index")

        // The holder is null when the item at that position has no laid-out view, which raises the
        // "not defined" error.
        return (findViewHolderForLayoutPosition(index) as BaseViewHolder?)?.itemView
                ?: throw E3Exception(-1, "取项目视图失败，项目未定义")
    }

    @MethodTag
    fun 取视图(
        @ParamName(name = "位置") index: Int,
        @ParamName(name = "标识") id:String
    ):View{
        if(index>=nList.size || index<0)
            throw E3Exception(-1, "索引超出列表上限 " +
                    " 上限 ${nList.size-1} ，欲取 $index")

        val v = (findViewHolderForLayoutPosition(index) as BaseViewHolder?)?.itemView
            ?: throw E3Exception(-1, "取项目视图失败，项目未定义")

        // The id lookup only works when the item root is an EV; otherwise the method always
        // throws.
        if(v is EV){
            val vo = v.getChildView(id)
            if(vo != null)
                return vo
        }

        throw E3Exception(-1, "取项目失败，未找到项目视图 $id")
    }

    @ClickAction
    fun 项目被点击(
        @ParamName(name = "位置") 位置: Int
    ){

    }

    /**
     * Has no explicit bounds check, so a bad index throws ArrayList's own exception instead of
     * E3Exception.
     */
    @MethodTag
    fun 取(
        @ParamName(name = "位置") index:Int
    ) = nList[index]

    @MethodTag
    fun 删除(
        @ParamName(name = "位置") 索引:Int
    ):Boolean{
        // Later items shift down one place, and the result is always true once removeAt succeeds.
        nList.removeAt(索引)
        re()
        return true
    }

    @MethodTag
    fun 清空():Boolean{
        nList.clear()
        re()
        return true
    }

    @MethodTag
    fun 刷新(
        @ParamName(name = "位置") 位置:Int
    ){
        re(位置)
    }

    @MethodTag
    fun 刷新所有(){
        re()
    }

    @MethodTag
    fun 加入(
        @ParamName(name = "值") value:EONObject
    ){
        nList.add(value)
        // The appended slot did not exist before, so the whole list is refreshed.
        re()
    }

    @MethodTag
    fun 插入(
        @ParamName(name = "位置") 位置: Int,
        @ParamName(name = "值") 值: EONObject
    ){
        // A position equal to nList.size appends the item; a larger position throws.
        nList.add(位置,值)
        re()
    }

    @MethodTag
    fun 添加(
        @ParamName(name = "值") 值:EONObject
    ){
        // Alias of 加入.
        加入(值)
    }

    @MethodTag
    fun 添加头部视图(
        @ParamName(name = "视图") 视图: EV
    ){
        // Only values that are also Views can be added; any other EV is ignored without an error.
        if(视图 is View)
            nAdapter.addHeaderView(视图)
    }

    @MethodTag
    fun 添加底部视图(
        @ParamName(name = "视图") 视图: EV
    ){
        if(视图 is View)
            nAdapter.addFooterView(视图)
    }

    @MethodTag
    fun 添加项目(
        @ParamName(name = "值") 值:EONObject
    ){
        加入(值)
    }

    @ClickAction
    fun 开始加载更多(
    ){

    }

    override fun getPar(tag:String):Any? = when(tag){
        "项目数","成员数" -> nList.size
        else -> super.getPar(tag)
    }

    @MethodTag
    fun 加载更多完毕(
        @ParamName(name = "是否显示加载完毕视图") show:Boolean
    ){
        // The flag is inverted, so show = true passes false and keeps the end-of-data view
        // visible.
        nAdapter.loadMoreModule.loadMoreEnd(!show)
    }

    @MethodTag
    fun 定义(
        @ParamName(name = "项目视图文件路径") path:String
    ){
        nAdapter.setItemViewFile(path)
    }

    @MethodTag
    fun 定义(
        @ParamName(name = "项目视图文件路径") 项目视图文件路径:String,
        @ParamName(name = "水平排序") z:Boolean
    ){
        // A horizontal linear layout is used for z = true; otherwise a one-span grid.
        val layoutType: LinearLayoutManager = if(z){
            ILinearLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
        } else IGridLayoutManager(context,1)

        layoutManager = layoutType
        nAdapter.setItemViewFile(项目视图文件路径)
    }

    @MethodTag
    fun 定义(
        @ParamName(name = "项目视图文件路径") 项目视图文件路径:String,
        @ParamName(name = "行数") i:Int
    ){
        // Span counts below 2 are clamped to 1, e.g. 0 or -3 gives 1, while 3 gives three spans.
        layoutManager = IGridLayoutManager(context, if(i<=1) 1 else i )
        nAdapter.setItemViewFile(项目视图文件路径)
    }

    @MethodTag
    fun 设置启用加载更多(
        @ParamName(name = "启用") enabled: Boolean
    ){
        nAdapter.loadMoreModule.isEnableLoadMore = enabled
    }

    @SuppressLint("NotifyDataSetChanged")
    fun re(){
        // Notification always goes through App.runOnUi, whichever thread changed nList.
        App.runOnUi {
            nAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Refreshes a single position, also posted through App.runOnUi.
     */
    fun re(位置:Int){
        App.runOnUi {
            nAdapter.notifyItemChanged(位置)
        }
    }

    @ClickAction
    fun 项目被长按(
        @ParamName(name = "位置") 索引: Int
    ):Boolean{
        return true
    }

    /**
     * Not tagged, and reached under this name through gFun, which stores the scope before
     * delegating here.
     */
    fun 项目布局(
        @ParamName(name = "项目视图文件路径") 项目视图文件路径:String
    ){
        定义(项目视图文件路径)
    }

    @MethodTag
    fun 设置项目视图可点击(
        @ParamName(name = "项目标识") id: String
    ){

    }

    @MethodTag
    fun 设置项目视图可长按(
        @ParamName(name = "项目标识") id: String
    ){

    }

    @MethodTag
    fun 定义布局(
        @ParamName(name = "项目视图布局文本") 项目视图布局文本:String,
        @ParamName(name = "水平排序") z:Boolean,
        @ParamName(name = "行数") i:Int
    ){
        // i only matters for the grid branch; a horizontal layout ignores it.
        val layoutType: LinearLayoutManager = if(z){
            ILinearLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
        } else IGridLayoutManager(context,if(i<=1) 1 else i)

        layoutManager = layoutType
        // Sets the layout from text instead of from a file path as the 定义 overloads do.
        nAdapter.itemLayoutText = 项目视图布局文本
    }

    @ClickAction
    fun 项目视图被点击(
        @ParamName(name = "位置") 位置:Int,
        @ParamName(name = "视图") 视图: EV
    ){

    }

    @ClickAction
    fun 项目视图被长按(
        @ParamName(name = "位置") 索引: Int,
        @ParamName(name = "视图") 视图: EV
    ):Boolean{
        return true
    }

    fun 加载(
        @ParamName(name = "项目视图文件路径") 项目视图文件路径:String
    ){
        定义(项目视图文件路径)
    }

    /**
     * Bounds-checked access; the message shows nList.size as the limit, one above the largest
     * valid index.
     */
    fun getItem(pos: Int): EONObject {
        if(pos>=nList.size || pos<0)
            throw E3Exception(-1, "索引超出上限 欲取 $pos ，上限${nList.size}")
        return nList[pos]
    }

    @MethodTag
    fun 设置(
        @ParamName(name = "位置") 位置: Int,
        @ParamName(name = "值") eon: EONObject
    ){
        // Replacing a whole item refreshes every row, unlike the key-value overload below.
        nList[位置] = eon
        re()
    }

    @MethodTag
    fun 设置(
        @ParamName(name = "位置") 位置: Int,
        @ParamName(name = "键名") key: String,
        @ParamName(name = "键值") value: String
    ){
        // getItem checks the position first, and only that row is refreshed afterwards.
        getItem(位置).put(key, value)
        re(位置)
    }

    override fun setItemInfo(itemId: Long, parserFilePath: String) {
    }

    /**
     * Returning false leaves back handling to the caller.
     */
    override fun onBack(): Boolean {
        return false
    }

    override val typeName: String
        get() = "列表框"

    @MethodTag
    override fun 刷新视图() {
        // Calls the E3V default explicitly so the method carries the @MethodTag annotation here.
        super<E3V>.刷新视图()
    }

    @MethodTag
    override fun 对齐(value: String) {
        super<E3V>.对齐(value)
    }

    @ClickAction
    override fun 点击() {
    }

    @ClickAction
    override fun 长按() {
    }
}
