/*
 * Builds a banner (carousel) view from an EON page configuration and fills it from loaded list
 * data. onInitView creates and styles the BannerViewPager and reads the height, scroll, radius and
 * shadow settings. onLoad parses the "表项" array into dataList and hands that list to the pager.
 * ImageAdapter then binds each QmDataItem to an image and a title, using the radius and elevation
 * values stored earlier. Page clicks go through the replaceable onPageClickLietner: a default
 * handler set in onInit, or a script handler installed by addListener.
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.jian.ExtendFunctionLibrary
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node

import com.tugoubutu.liulanqi.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.b_2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.s_2

import z9.a_2

/**
 * 文件功能说明：幻灯片控件
 **/
@SuppressLint("ViewConstructor")
class MkvHuanDeng(
    context: Context,
    override val mkv: MkContext
) : FrameLayout(context), MKV {
    override val record: EON?
        get() {
            return null
        }

    override val typeName: String
        get() = "幻灯片模块"

    override fun ininRecord(eon: EON?) {

    }

    override fun onInitView(eon: EON?) {

    }

    /**
     * Sets the default click handler on the main thread before the MKV base init runs. Because the
     * assignment is unconditional, a handler installed earlier by addListener is overwritten.
     */
    override suspend fun onInit(superIsScroll: Boolean) {
        withContext(Dispatchers.Main) {
            // Default handler: takes "地址", falling back to "url". It acts only on "q:" links
            // without a double quote, because the link is interpolated inside a quoted script
            // literal. For example, "q:home" runs 打开("q:home.mk").
            onPageClickLietner = { view, pos ->
                val item = dataList[pos]
                val lj = item.gStr("地址") ?: item.gStr("url") ?: ""
                if (lj.isNotEmpty() && lj.startsWith("q:") && !lj.contains('"')) {
                    var lj2 = lj
                    // A link that already ends in .mk or .e3v is kept as is; any other link gets
                    // ".mk" appended.
                    if (!lj.endsWith(".mk") && !lj.endsWith(".e3v")) {
                        lj2 += ".mk"
                    }
                    runEvent(
                        E3Node("打开(\"$lj2\")"),
                        view.x,
                        view.y, item.stringMap
                    )
                }
            }

        }
        super<MKV>.onInit(superIsScroll)
    }

    override suspend fun onInitView(viewAttr: EON?, superIsScroll: Boolean) {
        withContext(Dispatchers.Main){
            when(viewAttr){
                // With no configuration only the error text is added and dataView stays null, so
                // every later dataView?. call, including the update in onLoad, does nothing.
                null -> {
                    val errorView = View.inflate(this@MkvHuanDeng.context, R.layout.f_error, null) as TextView
                    errorView.text = App.getString(R.string.无效的页面配置)
                    this@MkvHuanDeng.addView(errorView)
                }
                else -> {
                    dataView = BannerViewPager<QmDataItem>(context)
                    dataView?. run {
                        h.a().a = 3000
                        h.a().c = true
                        // The guard is always true here because c was just set to true, so b is
                        // set to true as well.
                        if (h.a().c)
                            h.a().b = true
                        j = ImageAdapter()
                        h.a().j.b = 4
                        h.a().j.c = 3
                        val dg0: Int = App.getColor(R.color.back2)
                        val dg3: Int = App.getColor(android.R.color.holo_red_dark)
                        val setting = h.a().j
                        setting.e = dg0
                        setting.f = dg3

                        // The listener reads onPageClickLietner at click time, so a handler
                        // replaced later by addListener still takes effect.
                        dataView!!.setOnPageClickListener { view, pos ->
                            onPageClickLietner?.invoke(view!!, pos)
                        }
                    }

                    //样式
                    val ys: String = viewAttr.getStr("样式") ?: ""
                    // indexOf returns -1 for a missing or unknown style name, which coerces to 0.
                    // For example, "" falls back to style 0.
                    val pos: Int = ListEditor.styleNames.indexOf(ys).coerceAtLeast(0)
                    // The four styles are the combinations of g(0 or 4) and i (0 or 8). Index 0
                    // gives g(0) and i=0; index 3 gives g(4) and i=8. Indexes above 3 change
                    // neither.
                    when (pos) {
                        0 -> {
                            dataView?.g(0)
                            dataView?.run { h.a().i = 0 }
                        }
                        1 -> {
                            dataView?.g(4)
                            dataView?.run { h.a().i = 0 }
                        }
                        2 -> {
                            dataView?.g(0)
                            dataView?.run { h.a().i = 8 }
                        }
                        3 -> {
                            dataView?.g(4)
                            dataView?.run { h.a().i = 8 }
                        }
                    }
                    dataView?.c()

                    // activity!! throws if the holder has no current activity.
                    dataView?.let{  App.getActivityHolder().activity!!.d.a(it) }
                    // The pager is added before its height is set, because addView assigns default
                    // layout params and the height code below writes into them.
                    dataView?.let{   this@MkvHuanDeng.addView(it) }
                    // Only a positive "高度" is applied, converted from dp to px; zero, a negative
                    // value or a missing value keeps the default height.
                    viewAttr.getInt("高度")?.let{
                        if(it>0){
                            dataView?.layoutParams.run {
                                this?.height = DpUtils.dp2px(it)
                            }
                        }
                    }
                    // Only an explicit true disables scrolling; a missing key sets notScroll to
                    // false, overriding the field's initial true.
                    notScroll = viewAttr.getBoolean("不滚动") == true
                    // Radius and shadow are only stored here; ImageAdapter applies them while
                    // binding, and only when they are non-zero.
                    viewAttr.getInt("圆角")?.let{
                        imageRadius = DimenUtils.dp2px(it)
                    }
                    viewAttr.getInt("阴影")?.let {
                        imageElevation = DimenUtils.dp2px(it)
                    }
                }
            }
        }
    }

    var dataView: BannerViewPager<QmDataItem>? = null
    var imageRadius : Float = 0f
    var imageElevation  :Float= 0f

    /**
     * Each load empties dataList first, so items from a previous load do not remain, and it
     * reports 50 before the asynchronous load starts.
     */
    override fun onLoad(progressCallback: ((Int) -> Unit)?) {
        dataList.clear()
        progressCallback?.invoke(50)
        load(object :MKV.LoadCallback{
            override fun complete(result: EON, hm: s_2?, ni: NetItem?) {
                App.runOnActivity {
                    // Without a "表项" array the list stays empty and the pager is not given new
                    // data.
                    result.getArr("表项")?.let{
                        // Items are appended to dataList with isNameValue false and page 0, and
                        // the same list object is then passed to the pager.
                        toDataList(dataList,false,it,0)
                        dataView?.f(dataList)
                        // For non-scrolling banners i() is called and c is cleared; the guarded
                        // write of b is therefore skipped.
                        if (notScroll) {
                            dataView?.i()

                            dataView?.run {
                                h.a().c = false
                                if (h.a().c)
                                    h.a().b = true
                            }

                        }
                    }
                }

                // Progress 100 is reported outside the runOnActivity block, so it does not wait
                // for that block to finish.
                progressCallback?.invoke(100)
            }
        })
    }

    /**
     * These overrides, and most below, pass straight through to the MKV defaults; the behaviour
     * lives there.
     */
    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onBack(): Boolean {
        return super.onBack()
    }

    override fun onKill() {
        super.onKill()
    }

    override fun repar() {
        super.repar()
    }

    override fun runTask(node: Node, api: JianLeiApi): Any? {
        return super.runTask(node, api)
    }

    override fun addListener(name: String, j2: J2Node, data: JianLeiApi) {
        when(name){
            "点击表项","项目被点击" -> {
                // A script handler replaces the default link opener. It runs j2 in a JianLei2
                // scope that holds the clicked index, the item as an EON, every item field as a
                // variable, and the view's x/y as conf values.
                onPageClickLietner = { view, pos ->
                    val lei = JianLei2(data, j2, pos, dataList[pos].toEon())
                    lei.vars.putAll(dataList[pos].datas)
                    lei.setConf("x", DimenUtils.getViewX(view))
                    lei.setConf("y", DimenUtils.getViewY(view))
                    Jian.runNode(j2, lei)
                }

            }
            else -> super.addListener(name,j2,data)
        }
    }

    override fun onAddView(view: View) {

    }

    override fun getLoadErrorView(msg: String?): View {
        return super.getLoadErrorView(msg)
    }

    override fun 取子视图(viewGroup: ViewGroup, name: String): JianViewObject? {
        return super.取子视图(viewGroup, name)
    }

    /**
     * Each instance starts with its own empty JianViewObjectData.
     */
    override var ev: JianViewObjectData = JianViewObjectData()

    override fun setPar(id: String, data: Any): Any? {
        return super.setPar(id,data)
    }

    override fun getPar(id: String, api: JianLeiApi?): Any {
        return super.getPar(id,api)
    }

    override fun setEditer2Sel(isSel: Boolean) {
        super.setEditer2Sel(isSel)
    }

    override fun ul(callback: () -> Unit) {
        super.ul(callback)
    }

    override fun startParser(superP: JianLeiApi, arr: ARRNode, callback: MKV.LoadCallback) {
        super.startParser(superP,arr,callback)
    }

    override fun toDataList(list: ArrayList<QmDataItem>, isNameValue: Boolean, item: ARR, page: Int) {
        super.toDataList(list,isNameValue,item,page)
    }

    override fun startParser2(api: JianLeiApi, arr: ARRNode, callback: MKV.LoadCallback) {
        super.startParser2(api,arr,callback)
    }

    override suspend fun startParser3View(superP: JianLeiApi, arr: ARRNode): EON? {
        return super.startParser3View(superP,arr)
    }

    override fun upValue(value: String?): String? {
        return super.upValue(value)
    }

    override fun runEvent(e3: Node?, x: Float, y: Float, map: LinkedHashMap<String, String>) {
        super.runEvent(e3,x,y,map)
    }

    override fun runTask(e3: Node, map: LinkedHashMap<String, String>?, x: Float, y: Float) {
        super.runTask(e3,map,x,y)
    }

    override fun longItem(x: Float, y: Float, map: LinkedHashMap<String, String>, e3: EON?) {
        super.longItem(x,y,map,e3)
    }

    override fun pFun(api: JianLeiApi, node: String, pars: List<Any>): Any? {
        return super.pFun(api,node,pars)
    }

    override fun v(): View {
         return super.v()
    }

    override fun 添加视图(obj: JianViewObject) {
        super.添加视图(obj)
    }

    /**
     * Read by onLoad once data arrives; onInitView sets it from "不滚动".
     */
    var notScroll = true

    override fun eonPaserStopListener(): () -> Boolean {
        return super.eonPaserStopListener()
    }


    /**
     * The data shared by the pager, both click handlers and ImageAdapter; click positions index
     * directly into it.
     */
    val dataList = ArrayList<QmDataItem>()

    /**
     * Null until onInit or addListener assigns it; page clicks are ignored while it is null.
     */
    var onPageClickLietner  : ((View, Int) -> Unit)? = null


    /**
     * Binds one QmDataItem into a pager item view; CardView styling applies only when the item
     * view is a CardView.
     */
    inner class ImageAdapter : b_2<QmDataItem>() {
        override fun m(holder: a_2, data: QmDataItem?) {
            data?.let{item ->
                if (imageRadius!=0f) {
                    if (holder.itemView is CardView) {
                        (holder.itemView as CardView).radius = imageRadius
                    }
                }
                if (imageElevation != 0f) {
                    if (holder.itemView is CardView) {
                        (holder.itemView as CardView).elevation = imageElevation
                    }
                }
                val imageView = cachedView(holder, R.id.img) as ImageView
                val url = mkv.runLei.getBaseUrl(item.gStr("图片")?:"")
                Widget.loadImage(imageView.context,imageView, when{
                        url.startsWith("res://") -> "file://${AppData.getExtendPath2(mkv.runLei.extend().id)}res/${
                            url.substring("res://".length)
                        }"
                        url.startsWith("data://") -> "file://${AppData.getExtendPath2(mkv.runLei.extend().id)}data/${
                            url.substring("data://".length)
                        }"
                        url.startsWith("cache://") -> "file://${App.getTaskFactory().functionLibrary.path(mkv.runLei.extend().id, ExtendFunctionLibrary.PATH.CACHE, url.substring("cache://".length))}"
                        else -> url
                    }, false)

                (cachedView(holder, R.id.name) as TextView?)?.run {
                    // An empty or missing "标题" hides the title view entirely instead of leaving
                    // blank space.
                    val name = item.gStr("标题") ?: ""
                    text = name
                    if (name.isEmpty())
                        visibility = View.GONE
                    else
                        visibility = View.VISIBLE
                }

            }

        }

        // 先从持有者的视图缓存中取，取不到再查找并存入缓存
        private fun cachedView(holder: a_2, id: Int): View? {
            val views = holder.a
            // A cached null is treated as a miss, so an id that is not in the layout is looked up
            // again on every bind.
            var view = views.get(id) as View?
            if (view == null) {
                view = holder.itemView.findViewById<View>(id)
                views.put(id, view)
            }
            return view
        }

        override fun n() {

        }

    }

    /**
     * The empty bodies only declare the event for scripts; the click behaviour comes from
     * addListener handling "项目被点击".
     */
    @JianEvent
    fun 项目被点击() {

    }

    @JianEvent
    fun 项目被点击(@JianParName(name = "索引") pos: Int, @JianParName(name = "表项数据") itemdata: EON) {

    }

    @JianFun
    override fun 可视(obj: Boolean): Any {
        return super.可视(obj)
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(mode: String) {
        super.对齐(mode)
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    @JianEvent
    override fun 长按() {
        super.长按()
    }

    @JianVar
    override fun 宽度(): Int {
        return super.宽度()
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") w: Int) {
        super.宽度(w)
    }

    @JianVar
    override fun 高度(): Int {
        return super.高度()
    }

    @JianFun
    override fun 高度(@JianParName(name = "高度") h: Int) {
        super.高度(h)
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") gr: String) {
        super.重力(gr)
    }

    @JianVar
    override fun 标识(): String {
        return super.标识()
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") id: String) {
        super.标识(id)
    }

    /**
     * Always refreshes child views as well, and always returns true.
     */
    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }

    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") complete: Boolean) {
        super.刷新视图(complete)
    }

    @JianFun
    override fun 取子视图(name: String): JianViewObject? {
        return super.取子视图(name)
    }
}
