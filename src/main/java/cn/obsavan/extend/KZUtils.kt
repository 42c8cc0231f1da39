/*
 * Builds pages, modules and child views from script objects, and shows the debug log. Nested
 * JianLei2 and JianLeiChild objects are walked through their parent links up to the nearest
 * JianRunLei. That ancestor supplies file paths, page data and the extension id. openPage routes a
 * target string to a built-in action, an extension page or Mg.load. getView2 makes a child
 * JianRunLei for a .mk or .e3v file and builds it either as an MKV through createModule or by
 * evaluating script on the main dispatcher. getView and getViewASFail wrap it so that errors
 * become null or an error TextView.
 */
package cn.obsavan.extend

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.item.EVPageDataItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.extend.studio.mk._ev.QvEv
import cn.obsavan.extend.studio.mk._function._bofangqi.QvBoFangQi
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.QvLiuLanKuang
import cn.obsavan.extend.studio.mk._function.h5reader.MkvH5Reader
import cn.obsavan.extend.studio.mk._layout.TabMainBan.QvTabLayout
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.QvXianXingMianBan
import cn.obsavan.extend.studio.mk._layout.biaoqianji.QvBiaoQianKuai
import cn.obsavan.extend.studio.mk._layout.drawer.MkvDrawer
import cn.obsavan.extend.studio.mk._layout.gundong.QvGunMianban
import cn.obsavan.extend.studio.mk._layout.sousuo.QvSouSuoMianBan
import cn.obsavan.extend.studio.mk._list.HuanDeng.MkvHuanDeng
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao
import cn.obsavan.extend.studio.mk._list.LiuBiaoQian.QvLiuBiaoQian
import cn.obsavan.extend.studio.mk._theme.menu.QvMenu
import cn.obsavan.extend.studio.mk._theme.nav.QvNav
import cn.obsavan.extend.studio.mk._theme.touchNav.QvTouchNav
import cn.obsavan.page.QmPage
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.StringUtils
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLeiChild
import cn.nr19.jian.token.EONNode
import cn.nr19.jian_view.JianView

import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R

import debuglog.LogItem

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object KZUtils {


    /**
     * Finds the nearest JianRunLei above lei and returns null if the walk fails. It copies that
     * object's reqryPage() data first and lei.vars() second, so on a shared key the value from lei
     * wins. The id is extend().id converted with toInt().
     */
    @JvmStatic
    fun buildPageData(lei: JianLeiApi): EVPageDataItem?{
        val rItem = EVPageDataItem()

        // Walks the parent chain: JianLei2 and JianLeiChild recurse into parent, a JianRunLei ends
        // the walk, and any other type yields null.
        fun getLei(lei: JianLeiApi): JianRunLei? {
            return when (lei) {
                is JianRunLei -> lei
                is JianLei2 -> getLei(lei.parent)
                is JianLeiChild -> getLei(lei.parent)
                else -> null
            }
        }

        val jl = getLei(lei)?:return null

        val pd = jl.reqryPage()
        if(pd != null)
            pd.data?.let { rItem.data.putAll(it)}
        rItem.data.putAll(lei.vars())

        val info = jl.extend()
        rItem.id = info.id.toInt()
        rItem.extent = info
        return rItem
    }

    /**
     * Creates a JianRunLei for targetPath, resolved by getFileAbsPath of the nearest JianRunLei at
     * or above pre. It copies in the variables of every JianLei2 or JianLeiChild level passed on
     * the way. If pre is already a JianRunLei, nothing is copied.
     */
    @JvmStatic
    fun createChildLei(pre: JianLeiApi, targetPath: String): JianRunLei {
        var lei = pre
        val map = HashMap<String,Any?>()
        while (lei !is JianRunLei){
            for ((k,v) in lei.curLeiVars())
                // The first level seen wins, and levels nearer pre come first, so inner variables
                // shadow outer ones. Example: pre has a=1 and its parent has a=2 and b=3; the map
                // ends with a=1 and b=3.
                if(!map.containsKey(k))
                    map[k] = v

            if(lei is JianLei2){
                lei = lei.parent
            }else if(lei is JianLeiChild){
                lei = lei.parent
            }
        }
        // The cast holds because the loop only exits once lei is a JianRunLei.
        val r = JianRunLei(lei.getFileAbsPath(targetPath),lei as JianRunLei)
        for ((k, v) in map) r.createVar(k, v)
        return r
    }

    /**
     * Chooses the module class from the node's 类型 string. A missing or unlisted value throws
     * ParserException at position 0. 列表 and 通用列表 both build QvPuTongLieBiao.
     */
    @JvmStatic
    fun createModule(ctx: Context,n: MkContext): MKV{
        return when(n.node.getStr("类型") ?: throw ParserException("找不到目标模块 ${n.node.getStr("类型")}", 0)) {
            "标签块"-> QvBiaoQianKuai(ctx, n)
            "导航"-> QvNav(ctx, n)
            "列表"-> QvPuTongLieBiao(ctx, n)
            "流标签"-> QvLiuBiaoQian(ctx, n)
            "浏览框"-> QvLiuLanKuang(ctx, n)
            "自定义"-> QvEv(ctx, n)
            "播放器"-> QvBoFangQi(ctx, n)
            "幻灯片"-> MkvHuanDeng(ctx, n)
            "TAB面板"-> QvTabLayout(ctx, n)
            "H5阅读框"-> MkvH5Reader(ctx, n)
            "手势导航" -> QvTouchNav(ctx, n)
            "抽屉布局" -> MkvDrawer(ctx, n)
            "搜索面板" -> QvSouSuoMianBan(ctx, n)
            "菜单" -> QvMenu(ctx, n)
            "滚动面板" -> QvGunMianban(ctx, n)
            "线性面板" -> QvXianXingMianBan(ctx, n)
            "通用列表" -> QvPuTongLieBiao(ctx, n)
            else->{
                throw ParserException("无法识别类型 ${n.node.getStr("类型")}", 0)
            }
        }
    }

    /**
     * Targets are checked in order: a '#' prefix names a built-in action, a 'q:' prefix is
     * stripped and dispatched again, a head before ':' that is null or contains a dot opens an
     * extension page, and anything else goes to Mg.load.
     */
    @JvmStatic
    fun openPage(data: JianLeiApi,target: String){
        // Off the main looper the call is handed to App.post and this invocation returns. When
        // openPage runs again the check is repeated, so the body below only executes on the main
        // looper.
        if(Looper.myLooper() != Looper.getMainLooper()){
            App.post {
                openPage(data,target)
            }
            return
        }
        if(target.startsWith("#")){
            // Each value is looked up under its English key first, with the Chinese key as the
            // fallback, and is turned into a string for the isEmpty tests below.
            var name = Jian.toStringValue( data.getVar("name")?: data.getVar("标题") )
            var url = Jian.toStringValue( data.getVar("url")?: data.getVar("地址") )
            when(target){
                "#信息框", "#文本框"->{
                    dumpVars(data)
                }
                "#悬浮播放器"->{
                    if(url.isEmpty()) {
                        throw ParserException( "播放视频视频，未发现视频地址", 0 )
                    }
                    // The url is resolved with getBaseUrl, and escaped \& sequences become plain &
                    // before the url is put into the m:fvideo query.
                    Mg.load( "m:fvideo?name=$name&url=${data.getBaseUrl(url).replace("\\&","&")}" )
                }
                "#搜索"->{

                    // The search falls back from name to url and only stops with a toast when both
                    // are empty.
                    if(name.isEmpty()) name = url
                    if(name.isEmpty()){
                        DiaUtils.toast("空文本")
                        return
                    }
                    Mg.loadSearchEngine(0, name, false)
                }
                "#播放器"->{
                    if(url.isEmpty()) {
                        throw ParserException( "打开播放器失败，未设定地址", 0 )
                    }
                    Mg.load( "m:webvideo?name=$name&url=${data.getBaseUrl(url).replace("\\&","&")}" )
                }
                "#图片"->{
                    // This action reads the 图片 or img variable instead of url, and throws when
                    // neither exists.
                    val v = data.getVar("图片") ?: data.getVar("img")
                    v ?: throw ParserException( "打开图片失败，未设定图片地址", 0 )
                    val src = Jian.toStringValue(v)
                    val baseUrl = data.getBaseUrl(src)
                    Mg.load(baseUrl)
                }
                "#链接管理"->{
                    if(url.isEmpty()){
                        throw ParserException( "打开链接管理器失败，未设定地址", 0 )
                    }
                    App.toast(data.getBaseUrl(url))
                }
                "#浏览框"->{
                    if(url.isEmpty()){
                        throw ParserException( "打开网页，未设定地址", 0 )
                    }
                    var urla = data.getBaseUrl(url)
                    Mg.load(urla)

                }
                else -> App.logArgs("aadsfadsf",target)
            }
            return
        }
        if(target.startsWith("q:")){
            // Example: "q:#搜索" re-enters with "#搜索" and takes the action branch; "q:q:x" is
            // stripped twice.
            openPage(data,target.substring(2))
            return
        }
        // Targets without a scheme (or whose part before ':' looks like a file name) open as extension pages
        if( !target.trim().startsWith(":")){
            val head = StringUtils.cutText(target,":")
            if(head == null || head.contains(".")){
                // Any exception inside the task is caught and shown as a toast instead of reaching
                // the caller. That includes the !! failing when data has no JianRunLei ancestor.
                App.runTask {
                    try {
                        val jl = getLei(data)!!

                        val info = jl.extend()

                        // The ancestor JianRunLei supplies the page id from extend(), the absolute
                        // file path of target and the page data.
                        val page = QmPage.create(
                            info.id,
                            jl.getFileAbsPath(target),
                            jl.createPageData(),
                            null
                        )
                        Mg.showPage(page)
                    }catch (e: Exception){
                        DiaUtils.toast("打开页面失败 $e")
                    }
                }
                return
            }
        }
        // Remaining targets reach Mg.load unchanged, for example one with a leading ':' or one
        // whose head has no dot.
        Mg.load(target)
    }

    /**
     * Joins every variable as k=v, with a blank line after each entry, and shows the result in one
     * toast.
     */
    private fun dumpVars( data: JianLeiApi ){
        var titleStr = ""
        for ((k,v) in data.vars()){
            titleStr += "$k=$v\n\n"
        }
        DiaUtils.toast(titleStr)
    }

    /**
     * Used by openPage. It returns the nearest JianRunLei through parent links, or null once a
     * level of another type is met.
     */
    private fun getLei(lei: JianLeiApi): JianRunLei? {
        return when (lei) {
            is JianRunLei -> lei
            is JianLei2 -> getLei(lei.parent)
            is JianLeiChild -> getLei(lei.parent)
            else -> null
        }
    }

    /**
     * Shows the log list in a dialog positioned at x, y; an empty list only gets a toast. Each
     * LogItem becomes a ListItem: the time formatted as HH:mm:ss, the level in t2 (which
     * LogAdapter uses for colour), and msg and url copied.
     */
    @JvmStatic
    fun showLog(ls: ArrayList<LogItem>, x: Float, y: Float) {

        if (ls.isEmpty()) {
            App.toast("没有调试数据")
            return
        }
        App.runOnActivity {


            val v = View.inflate(it, R.layout.e3_dia_log, null)
            val listView = v.findViewById<ListView>(R.id.listView)

            listView.setupAdapter(LogAdapter(R.layout.e3_dia_log_item, listView.list))

            for (c in ls) {
                val item = ListItem()
                item.name = c.name
                val sdf = SimpleDateFormat("HH:mm:ss")
                item.t = sdf.format(Date(c.time))

                item.t2 = c.level
                item.msg = c.msg
                item.url = c.url

                // Rows that carry a message get a trailing " ..." to show that tapping reveals
                // more.
                if (item.msg.length > 0) {
                    item.name += " ..."
                }
                listView.add(item)
            }
            Widget.showUDialog(
                v, x, y, 0, 0
            ) { dialog ->

                v.findViewById<View>(R.id.btnClear).setOnClickListener {
                    // Clearing empties the caller's own list, so later calls with the same list
                    // find no entries.
                    ls.clear()
                    dialog.dismiss()
                }
                v.findViewById<View>(R.id.btnBack).setOnClickListener { dialog.dismiss() }

                listView.nAdapter?.apply {
                    setOnItemClickListener { _, _, position ->
                        val i = listView.getItem(position)
                        // A row with a url opens a confirm dialog, and choosing which == 1 loads
                        // the url through m:code and closes the log. A row with only a message
                        // toasts it, and a row with neither does nothing.
                        if(i != null) if (i.url.length > 0) {
                            val url = i.url
                            DiaUtils.showConfirm(i.msg,
                                App.instance.getString(R.string.确定),
                                App.instance.getString(R.string.源码)
                            ) { which: Int -> if (which == 1) {Mg.load("m:code?tmp=" + url);dialog.dismiss()} }
                        } else {
                            if (i.msg.length > 0) DiaUtils.toast(i.msg)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the name and time text and colours both by the level in t2: 1 uses R.color.select, -1
     * and -5 use R.color.red, and any other value keeps R.color.name.
     */
    class LogAdapter(i: Int, list: List<ListItem>) :
        ListItemAdapter(i,list) {
        override fun convert(
            holder: MyItemBaseViewHolder?,
            bean: ListItem?
        ) {
            if(bean == null){
                return
            }
            holder!!.setText(R.id.name, bean.name)
            holder.setText(R.id.time, bean.t)

            val app = App.instance
            var color = app.getColor(R.color.name)
            when(bean.t2){
                1-> color = app.getColor(R.color.select)
                -1,-5-> color = app.getColor(R.color.red)
            }
            holder.setTextColor(R.id.name,color)
            holder.setTextColor(R.id.time,color)
        }
    }

    /**
     * Returns null for an empty s. Any Exception from getView2 is printed, reported to
     * lei.parserListener when one is set, and turned into a null result.
     */
    suspend fun getView(context: Context,s: String, lei: JianRunLei, eon: EON? = null, callback: MkContext.PageCallback? = null): Any? {
        if(s.isEmpty()) return null
        try {
            return getView2(context, s, lei, eon, callback)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            lei.parserListener?.onError("取子视图[$s]失败. $e")
        }
        return null
    }

    @Throws(ParserException::class)
    suspend fun getView2(
        context: Context,
        s: String,
        lei: JianRunLei,
        eon: EON?,
        callback: MkContext.PageCallback?
    ): Any? {
        // Because lei is already a JianRunLei, createChildLei copies no variables here; only the
        // eon entries are added to the child.
        val newLei = KZUtils.createChildLei(lei, s)
        if (eon != null) for ((key, value) in eon) {
            newLei.createVar(key, value)
        }
        // A missing file leaves the builder without text and is not treated as an error here. Any
        // failure while parsing the node or building the module is rethrown as a ParserException
        // that includes the file path.
        if (s.endsWith(".mk")) {
            try {
                val s1 = StringBuilder()
                val fv = File(newLei.filePath)
                // An exception from exists() is treated the same as a file that is absent.
                val exists = try {
                    fv.exists()
                } catch (e: Exception) {
                    false
                }
                if (exists) {
                    val eStr = FileIOUtils.readFile2String(newLei.filePath)
                    if (eStr != null) s1.append(eStr)
                }
                val n = EONNode(s1.toString())
                return createModule(context, MkContext(n, newLei,callback))
            } catch (e2: java.lang.Exception) {
                throw ParserException(
                    "加载视图出错 $e2 : " + newLei.filePath, -1
                )
            }
        }
        // The script runs on Dispatchers.Main inside a JianLei2 wrapping the child, with 界面 preset
        // to 0. A JianView left in 界面 is used, but a JianView returned by evalCode overrides it
        // because it is checked second.
        if (s.endsWith(".e3v")) {
            var r: Any? = null
            withContext(Dispatchers.Main) {
                try {
                    val a = JianLei2(newLei)
                    a.createVar("界面", 0)
                    val code = FileIOUtils.readFile2String(newLei.filePath)

                    val ree = Jian.evalCode(code, a, newLei.getParserListener())
                    val vr = a.getVar("界面")
                    if (vr is JianView) r = vr
                    if (ree is JianView) r = ree
                } catch (e: java.lang.Exception) {
                    throw ParserException(
                        "解析子视图[$s]失败. $e", -1
                    )
                }
            }
            // If neither value is a JianView, or s ends with neither .mk nor .e3v, the final
            // ParserException below is thrown.
            if (r != null) return r
        }
        throw ParserException(
            "解析子视图[$s]失败 $s", -1
        )
    }

    /**
     * Always returns a View: the JianView from getView, or an inflated f_error TextView with the
     * message. The TextView is used when getView yields null or when anything throws, including a
     * failed cast of the result.
     */
    suspend fun getViewASFail(context: Context,s: String, lei: JianRunLei,eon: EON?): View{
        try {
            val jian_view = getView(context,s,lei,eon) as JianView?
            if (jian_view == null) {
                val err = "读取页面失败  $s"
                val te = View.inflate(context,R.layout.f_error,null) as TextView

                te.text = err
                return te
            }
            return jian_view
        }catch (e: java.lang.Exception){
            e.printStackTrace()
            val err = "error:" + s + "\n\n" + e

            val te = View.inflate(context,R.layout.f_error,null) as TextView

            te.text = err
            return te
        }
    }

}
