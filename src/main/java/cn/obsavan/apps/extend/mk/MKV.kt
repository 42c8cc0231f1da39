/*
 * Runs a page that is defined by configuration. It reads the page definition from mkv.config,
 * evaluates script snippets against the LocalScope in mkv.data, parses variable arrays with
 * EonParser and hands the results to a ParseCallback. Work is moved off the main thread: runTask
 * and startParser re-post themselves with runOnFixedThread and return at once when called on the
 * main thread. The shared ev.stopped flag is checked on entry and again before results are
 * delivered. onInit builds the layout on the activity, evaluates the function and event
 * definitions and runs the init operations; once ready, it calls onInitView and attaches the
 * collected functions.
 */
package cn.obsavan.apps.extend.mk

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptFunction
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EonParser
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.extend.utils.TemplateUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.JsUtils
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.extend.studio.mk.MKFun
import okhttp3.Headers
import cn.obsavan.apps.extend.e3.eobj.MethodTag

interface MKV: EV{
    /**
     * mkv supplies config, which holds the page definition, and data, which is the root scope used
     * by every default method here.
     */
    val mkv: MKDataHolder
    override var ev : EvConfig
    val record:EONObject?

    fun interface ParseCallback{
        fun onResult(obj: EONObject, headers: Headers?, item: NetItem?)
    }

    fun ininRecord(obj: EONObject?)

    fun repar() {}

    fun setEditer2Sel(b:Boolean) {}

    /**
     * The lambda reads ev.stopped each time it is invoked, so EonParser sees a stop that happens
     * after parsing has already begun.
     */
    fun eonPaserStopListener(): () -> Boolean = { ev.stopped }

    /**
     * Returns the script result, or null when stopped, when the script is blank, when the type is
     * unknown, when the call is re-posted from the main thread, or on error. Errors go to
     * mkv.data's listener, not to ed's.
     */
    fun runTask(any: Any, ed: LocalScope = mkv.data): Any?{
        try {
            if(ev.stopped) return null

            // 在主线程时转到固定线程执行
            if(DimenUtils.isMainThread()){
                // The re-posted run discards its result, so a caller on the main thread always
                // gets null.
                App.run {
                    runOnFixedThread { runTask(any, ed) }
                }
                return null
            }

            when(any){
                is EonE3 -> {
                    if(any.value.trim().isNotEmpty()){
                        return EvalVisitor(ed, false).evalScript(any.value)
                    }
                }
                is EonJs -> {
                    if(any.value.trim().isNotEmpty()){
                        // The JS runner receives the scope's "源" value, or an empty string if it
                        // is unset.
                        val str = ed.getString("源")
                        return JsUtils(str ?: "",ed, this).run2(any.value)
                    }
                }
                else -> App.run { echo("不知道这是干啥的东东~~~ ${any.toString()}") }
            }
        }catch (e: Exception){
            // Exceptions that are not E3Exception are wrapped with code -1 and their text.
            when(e){
                is E3Exception -> mkv.data.getListener().onError(e)
                else -> mkv.data.getListener().onError(E3Exception(-1, "未知错误 $e"))
            }
        }
        return null
    }

    /**
     * Makes a child scope of mkv.data that carries the touch coordinates and copies in the map
     * entries. For example, {"地址": "a"} makes 地址 readable by the script.
     */
    fun runTask(any:Any,map:LinkedHashMap<String,String>?=null,x:Float=0f,y:Float=0f){
        if(ev.stopped) return

        val scope = LocalScope(mkv.data,x,y)
        map?.forEach{ scope.putVariable(it.key, it.value) }
        runTask(any, scope)
    }

    /**
     * 解析自定义页
     */
    fun startParser(data: LocalScope,vars: EONArray, callback: ParseCallback){

        // The stop check comes first. On the main thread the call re-posts itself, so the callback
        // fires later on the fixed thread.
        if(ev.stopped) return
        if(DimenUtils.isMainThread()){
            App.run {
                runOnFixedThread {
                    startParser(data, vars, callback)
                }
            }
            return
        }
        startParser2(data, vars, callback)
    }

    /**
     * Runs on the caller's thread. Headers are always null here, and the NetItem comes only from a
     * real parse.
     */
    fun startParser2(data: LocalScope, vars: EONArray, callback: ParseCallback){
        if(ev.stopped) return

        if(vars.datas.size == 0){
            // An empty array is answered synchronously with the scope's current variables and no
            // parsing.
            callback.onResult(EONObject(data.variables), null, null)
            return
        }

        try {
            val p = EonParser(data, this, vars, eonPaserStopListener())
            val eon = p.parse()
            App.run {
                runOnFixedThread {
                    // This is rechecked because the page may stop while parsing runs or while the
                    // post is queued.
                    if(!ev.stopped) callback.onResult(eon, null, p.netItem)
                    else log("页面已经结束")
                }
            }
        }catch (e: Exception){
            App.run {
                log("解析失败啦")
                toast(R.string.发生错误2)
            }
            e.printStackTrace()
            // Failures are reported to the passed scope's listener, unlike runTask, which uses
            // mkv.data.
            data.getListener().onError(E3Exception(-1, e.toString()))
        }
    }

    fun load(callback: ParseCallback){
        App.run {
            runOnFixedThread {
                // Writes "源" into mkv.data itself, with whatever getValue returns or "", so later
                // scripts find a string there.
                mkv.data.putVariable("源", mkv.data.getValue("源") ?: "")
                // "数据" takes precedence over "变量". If neither exists or it is empty, the callback
                // gets an empty EONObject.
                var arr = mkv.config.getArrayObj("数据")
                if(arr == null) arr = mkv.config.getArrayObj("变量")
                if(arr != null && arr.datas.size != 0){
                    startParser2(mkv.data, arr, callback)
                }else{
                    callback.onResult(EONObject(), null, null)
                }
            }
        }
    }

    fun getLoadErrorView(s:String?): View {
        // Only works when the implementer is a View and the layout root is a TextView; otherwise
        // the casts throw.
        val view = View.inflate((this as View).context,R.layout.f_error,null) as TextView
        if(s!=null) view.text = s
        return view
    }

    /**
     * 从relxt文本添加 view
     */
    fun onAddView(v:View)

    fun onInitView(obj: EONObject?)

    fun onInit(goIf:Boolean=false){
        val links = mkv.config.getEONObj("属性")
        if(links!=null)mkv.data.putVariable("界面",links)
        val s:String?= mkv.config.getStr("界面")

        App.run {
            runWithActivity { ctx ->
                if(s==null){
                    val view = View.inflate(ctx, R.layout.f_error, null) as TextView
                    view.text = "未定义界面"
                    onAddView(view)
                }else{
                    try {
                        // The layout text is wrapped as the assignment script 界面=<布局>...</布局>. A
                        // non-EV result adds nothing and shows no error view.
                        val v = EvalVisitor(mkv.data).loadViewFromString("界面=<布局>$s</布局>")
                        if (v is EV) {
                            onAddView(v as View)//*****添加到视图
                            v.upViewData(true)
                            mkv.data.putVariable("界面", v)
                        }
                    }catch (e:Exception){
                        val view = View.inflate(ctx, R.layout.f_error, null) as TextView
                        view.text = "解析界面失败\n\n$e"
                        onAddView(view)
                    }
                }
            }
        }

        // A single EvalVisitor evaluates every "功能" and "事件" entry against mkv.data. Entries that
        // are not EONObject are skipped.
        val j_ = EvalVisitor(mkv.data)

        // init 方法 自定义方法扩展
        val inits = mkv.config.getArrayObj("功能")
        inits?.datas?.forEach {
            (it as? EONObject)?.let { obj -> j_.evalScript(MKFun.parse(obj, false).toCode("功能"))  }
        }
        // setEvent 事件扩展
        val data = mkv.config.getArrayObj("事件")
        data?.datas?.forEach {
            (it as? EONObject)?.let { obj -> j_.evalScript(MKFun.parse(obj, false).toCode("事件"))  }
        }

        // init 操作
        val arr = mkv.config.getArrayObj("界面操作")
        // Init operations run on the calling thread for their side effects only, and their result
        // is dropped.
        arr?.let { startParser2(mkv.data, it, NoOpResultListener()) }

        App.run {
            runWhenReady {
                // onInitView gets null unless "界面" still holds an EONObject.
                onInitView(mkv.data.variables["界面"] as? EONObject)

                // Each function collected in functionMap is attached as an event listener. The map
                // is then cleared, so a later pass attaches only newly collected ones.
                mkv.data.functionMap.forEach {
                    addEventListener(mkv.data,it.value)
                }
                mkv.data.functionMap.clear()

            }
        }

    }

    /**
     * 替换数据解析可以解析的内容 {}
     */
    fun upValue(value:String?):String?{
        // Null or empty input is returned unchanged.
        if(value.isNullOrEmpty())return value
        return TemplateUtils.replace(value){ key ->
            if(key == "url"){
                mkv.getDisplayValue(key) ?: mkv.getDisplayValue("地址")
            }else if(key == "name"){
                mkv.getDisplayValue(key) ?: mkv.getDisplayValue("标题")
            }else mkv.getDisplayValue(key)
        }
    }

    /**
     * 填充数据
     */
    fun toDataList(dataList:ArrayList<QmDataItem>, z:Boolean, obj:EONArray,i:Int){
        // Entries that are not EONObject are skipped.
        for (it in obj.datas) {
            if (it is EONObject) {
                val its = QmDataItem(it)
                // i is stored as the item's type.
                its.type = i

                // Prepending inserts each item at index 0, so a batch lands reversed at the front:
                // adding [a,b] to [x] gives [b,a,x].
                if (z){
                    dataList.add(0, its)
                }else dataList.add(its)
            }
        }
    }

    /**
     * 长按条目
     */
    fun longItem(x:Float, y:Float, s: LinkedHashMap<String, String>, e: EONObject?){
        // url is empty when "地址" is missing. Options 1 and 3 check for that, and option 0 passes
        // the url through unchanged.
        val url = s["地址"] ?: ""
        // i follows the order of the string resources at the end of the call: 0 is 新窗口打开 and 4 is
        // 其它App打开.
        DiaUtils.showChoiceIds(x, y, { i ->
            when(i){
                0 -> QvUtils.openNewWindow(mkv.data, url)
                1 -> {
                    // Only this option expands variables in the url before loading.
                    if(url.isNotEmpty()) Mg.load(mkv.data.replaceVars(url))
                    else App.run { echo("打开失败，链接为空") }
                }
                2 -> {
                    // Entries from s are separated by blank lines, and entries from e by single
                    // newlines.
                    val str = StringBuilder()
                    for(entry in s.entries){
                        str.append(entry.key)
                        str.append("：")
                        str.append(Mg.resolveTmpSign(entry.value))
                        str.append("\n\n")
                    }
                    e?.getDatas()?.forEach { entry ->
                        str.append(entry.key as String)
                        str.append("：")
                        str.append(Mg.resolveTmpSign(entry.value.toString()))
                        str.append("\n")
                    }
                    DiaUtils.showAlert(str.toString()) { }
                }
                3 -> App.run {
                    if(url.isEmpty()){
                        echo("URL为空")
                    }else{
                        DimenUtils.copyText(getContext(), url)
                        echo("已复制置剪辑版")
                    }
                }
                4 -> {
                    try {
                        val context = App.getContext()
                        // Urls shorter than 5 characters are ignored silently, with no message.
                        if(url.length >= 5){
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            context.startActivity(intent)
                        }
                    }catch (ex: Exception){
                        // Any exception from the launch, including no matching app, shows the same
                        // message.
                        App.run { echo("没有可用软件") }
                    }
                }
            }
        }, R.string.新窗口打开, R.string.网页打开, R.string.项目数据, R.string.复制地址, R.string.其它App打开)
    }

    /**
     *  执行 条目事件
     */
    fun runListItemEvent(p:Int, s: QmDataItem, x:Float, y:Float, e: LocalScope, fn: ScriptFunction){
        // The event runs in a child of e that carries the touch coordinates.
        val scope = LocalScope(e, x, y)
        // Dispatch is by parameter count. Two parameters receive the position and the item as EON.
        // Zero parameters see the item's fields as variables. Any other count runs nothing.
        when(fn.params.size){
            2-> runChildEvent(scope,fn,p ,s.toEon() )
            0->{
                s.datas.forEach {
                    scope.putVariable(it.key,it.value)
                }
                runChildEvent(scope,fn)
            }
        }
    }

    fun runEvent(any:Any?,x:Float,y:Float,s:LinkedHashMap<String,String>){
        // A null event defaults to the script 打开(地址), which reads 地址 from s.
        runTask(any ?: EonE3("打开(地址)"), s, x, y)
    }

    @MethodTag
    fun 刷新视图() {}

    override fun onLoad(l: ((Int) -> Unit)?){
        // Reports 100 immediately, with no intermediate progress.
        l?.invoke(100)
    }

    @MethodTag
    override fun 对齐(s:String){
        super.对齐(s)
    }

    fun setItemInfo(id:Long,name:String) {}

    override fun onResume() { super.onResume() }
    override fun onPause() { super.onPause() }

}
