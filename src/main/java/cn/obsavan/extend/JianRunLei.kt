/*
 * Holds the run state of one script file that Jian.evalCode runs against it. It extends JianLei
 * with config, variables, and function and event lookup. A child built with a parent falls back to
 * the parent whenever its own getConf, getVar, getFun or getEvent lookup finds null, and it shares
 * the root's extend info, dialogs and float buttons. The "code" config is stored through
 * Mg.saveTmp and read back through Mg.resolveTmpSign. start reads filePath and evaluates it, and
 * onKill removes buttons and dialogs and clears datas.
 */
package cn.obsavan.extend

import helper.ParamNameUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.extend.item.EVPageDataItem
import cn.obsavan.extend.item.ExtendInfo
import cn.obsavan.extend.jian.JianDialogObject
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.UrlUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.JianLogger
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode
import cn.nr19.jian_view.view.FloatBtn
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

/**
 * 扩展运行任务类
 */
class JianRunLei : JianLei {

    /**
     * This is replaced by the page data's extent in the root constructor; children read the root's
     * copy through extend().
     */
    private var extend = ExtendInfo()
    private val floatbtns = ArrayList<FloatBtn>()
    private val dialogs = ArrayList<JianDialogObject>()
    /**
     * The setter also stores what StringUtils.rightLast gives after the last "/" as the TAG
     * config, or an empty string when that is null.
     */
    var filePath : String = ""
        set(value) {
            field = value
            setConf("TAG", StringUtils.rightLast(value,"/")?:"")
        }

    // 请求上下文
    private var reqryPageData: EVPageDataItem? = null

    // 用于子页面继承父页面变量
    var parent : JianRunLei? = null

    /**
     * If reqryPageData carries an extent, it replaces extend whole, and extendId is lost.
     */
    constructor(extendId: Long, filePath: String, reqryPageData: EVPageDataItem?):super(){
        extend.id = extendId
        this.filePath = filePath
        this.reqryPageData = reqryPageData

        reqryPageData?.let {
            it.extent?.let {
                extend = it
            }
        }
    }


    /**
     * A child keeps its own datas and vars but delegates float buttons, dialogs and extend info to
     * its parent.
     */
    constructor(filePath: String, parent: JianRunLei):super(){
        this.parent = parent
        this.filePath = filePath
    }

    fun createFloatBtn() : FloatBtn {

        // Recursing to the root puts every button in the root's floatbtns, so the root's onKill
        // removes them.
        val p = parent
        if(p != null){
            return p.createFloatBtn()
        }

        val app = App
        // The !! throws when there is no current activity.
        val btn = FloatBtn(app.getCurrent().activity!!)
        btn.setTag(R.id.EID,extend.id)
        app.runWithFp {
            it.getContentFragment()?.addFloatBtn(btn)
        }
        floatbtns.add(btn)
        return btn
    }

    override fun getBaseUrl(url: String): String {
        // Anything with a scheme is returned as is; relative paths are resolved against baseURL
        // only when enableBaseUrl is set.
        if(url.contains("://"))return url
        val extend = extend()
        return if(extend.enableBaseUrl)
            UrlUtils.absoluteUrl(url,extend.baseURL)
        else url
    }

    override fun getConf(key: String): Any? {
        // The stored code is turned into a string by type and then resolved with
        // Mg.resolveTmpSign, which reverses the Mg.saveTmp call in setConf; unknown types give "".
        if(key == "code"){
            var r = datas[key]
            if(r == null){
                r = parent?.getConf(key)
            }
            var code = ""
            code = if(r is String){
                r
            }else if(r is Number){
                r.toString()
            }else if(r is E3Node){
                r.value
            }else if(r is JsNode){
                r.value
            }else if(r is E2Node){
                r.value
            }else if(r is Node){
                r.toString()
            }else ""
            return Mg.resolveTmpSign(code)
        }else if(key == "lei_tag_net_eon"){
            return datas[key] ?: return parent?.getConf(key)
        }

        // Both a missing key and a stored null go to the parent, giving null at the root.
        return datas[key] ?: return parent?.getConf(key)
    }

    override fun getFileAbsPath(path: String): String {
        // Paths already under filesDirPath are returned as is.
        if(path.startsWith(AppData.filesDirPath)) return path

        // 判断是否为url
        val s = StringUtils.left(path,":")
        if(s!=null && s.length < 10){
            val r = "^[a-zA-Z]+$"
            if(s == r)return path
            try {
                val pattern: Pattern = Pattern.compile(r, Pattern.CASE_INSENSITIVE)
                if(!StringUtils.isEmpty(s) && !StringUtils.isEmpty(r) && pattern.matcher(s).find())return path
            }  catch (e: Exception) {e.printStackTrace()}
        }
        val f = File(filePath)
        // A directory is used itself; for a file, the part before its last "/" is used.
        val p = if(f.isDirectory) (f.absolutePath?:filePath)
                 else (StringUtils.leftLast(filePath,"/") ?: filePath)

        val currentPath = ParamNameUtils.join(if (p.endsWith("/")) p else "$p/", path)
        if (File(currentPath).exists()) {
            return currentPath
        } else {
            // This applies only when the resolved file is missing and filePath is longer than
            // filesDirPath; the path is then built under filesDirPath from the first segment of
            // the rest.
            if(filePath.length > AppData.filesDirPath.length) {
                val dirPath = filePath.substring(AppData.filesDirPath.length, filePath.length)
                val sta = StringUtils.left(dirPath,"/")!!
                return ParamNameUtils.concat("${AppData.filesDirPath}$sta/",path)
            }
        }

        // The path is returned unchanged when neither location applies.
        return path
    }

    override fun setConf(key: String, value: Any) {
        if(key == "code"){

            var code = ""
            // Specific node types are checked before plain Node, whose toString is only the
            // fallback.
            code = if(value is String){
                value
            }else if(value is Number){
                value.toString()
            }else if(value is E3Node){
                value.value
            }else if(value is JsNode){
                value.value
            }else if(value is E2Node){
                value.value
            }else if(value is Node){
                value.toString()
            }else ""

            // Every other key is stored raw.
            datas[key] =  Mg.saveTmp(code)
        }else
            datas[key] = value
    }

    // 创建控件数据
    fun createPageData() : EVPageDataItem {
        val item = EVPageDataItem()
        // Page data comes first and this instance's own vars then overwrite matching keys; the
        // parent's vars are not included.
        item.id = extend().id.toInt()

        reqryPageData?.data?.let {
            item.data.putAll(it)
        }

        item.data.putAll(vars)

        return item
    }

    fun delVar(key:String){
        if(vars.containsKey(key)){
            vars.remove(key)
        }
    }

    fun dialogs():ArrayList<JianDialogObject>{
        parent?.let {
            return it.dialogs
        }
        return dialogs
    }

    fun extend() : ExtendInfo {
        parent?.let {
            return it.extend()
        }
        return extend
    }

    fun gVar2Str(key: String):String?{
        val v = getVar(key)
        if(v is String)
            return v
        else if(v is StrNode)
            return v.value
        else if(v is Number || v is Boolean)
            return v.toString()
        return null
    }

    /**
     * Own events are checked first, then the parent chain recursively; the result is null when
     * none match.
     */
    override fun getEvent(name: String, parsSize: Int): J2Node? {
        var r = super.getEvent(name, parsSize)
        if(r != null) return r
        parent?.let {
            r =  it.getEvent(name, parsSize)
            if(r != null) return r
        }
        return null
    }

    override fun getFun(name: String, pars: List<Any>): NFunNode? {
        var r = super.getFun(name, pars)
        if(r != null) return r
        parent?.let {
            r = it.getFun(name,pars)
            if(r != null) return r
        }
        return null
    }

    override fun getVar(key: String): Any? {
        // Lookup order: "M" global, own vars, request page data, parent chain, and last the root
        // extension's getVal.
        if(key == "M") return App.getGlobal().m
        var data = super.getVar(key)
        if(data != null) return data
        data = reqryPageData?.get(key)
        if(data != null) return data
        data  = parent?.getVar(key)
        if(data != null) return data
        return extend().getVal(key)
    }

    fun getVar2(key:String):Any?{
        // Only reads this instance's own vars, with no fallback.
        return vars[key]
    }

    override fun onKill() {
        super.onKill()
        App.runWithFp {
            // Buttons are removed from the front until the list is empty, both from the fragment
            // and from the list.
            while (floatbtns.size > 0){
                it.getContentFragment()?.removeFloatBtn(floatbtns[0])
                floatbtns.removeAt(0)
            }
            for(a in dialogs){
                a.onKill()
            }
            dialogs.clear()
        }

        // This runs outside the runWithFp block.
        datas.clear()
    }

    fun reqryPage() : EVPageDataItem? {
        // This looks only one level up: a grandparent's page data is never checked.
        return reqryPageData ?: parent?.reqryPageData
    }

    fun setExtend(e: ExtendInfo) {
        extend = e
    }

    fun start(listener:JianLogger): Any {
        val code = FileIOUtils.readFile2String(filePath)
        // Passing this makes the lookups above serve the script.
        return Jian.evalCode(code,this, listener)
    }


    override fun vars(): MutableMap<String, Any?> {
        // The parent's merged vars are added first so own values win on clashes; the returned map
        // is new, so editing it leaves the stored vars untouched.
        val map = HashMap<String,Any?>()
        parent?.let {
            map.putAll(it.vars())
        }
        map.putAll(vars)
        return map
    }

}
