/*
 * Declares what every script object provides: variable storage and lookup, function and event
 * registration, configuration, and lifecycle hooks. Several members have empty or pass-through
 * defaults, so an implementation that does not need imports, configuration or path resolution can
 * leave them out. The parser listener is kept in configuration under the key "parser_listener".
 * pJianSystemFun routes platform calls: it registers listeners itself and passes every other call
 * to one shared system function object.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.DebugLog
import cn.nr19.jian.Jian
import cn.nr19.jian.OnJianParserListener
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NFunNode

/**
 *
 * 定义一个对象的最基础功能
 *
 */
interface JianLeiApi {

    // 当前类的全部变量 kv
    fun curLeiVars(): HashMap<String,Any>

    // 返回当前内部所有变量
    fun vars(): Map<String, Any>

    // 添加一个参数 使用他告诉全部变量库有一个参数，这样可以获取时知道
    fun createVar(name: String, value: Any) {

    }

    // 获取变量，如果当前不存在则去父级取，直到顶级，如果顶级没有返回null，如果存在直接返回不继续在去看了
    fun getVar(key: String): Any?

    // 设置变量，属于当前自身的直接修改，否则交给父级设置
    @Throws(ParserException::class)
    fun setVar(name: String,value: Any)

    // 返回当前内部所有功能
    fun funs(): List<NFunNode>

    // 添加一个功能，这个功能在后面引擎需要读取时会查询当前能不能使用的到
    fun addFun(f: NFunNode) {

    }

    // 返回当前内部所有事件
    fun events(): Map<String, J2Node>

    // 添加一个引用功能的地址 文件的相对路径，import时先记录再加载
    fun addImport(name: String,path: String) {

    }

    // 得到本地文件真实路径 直接返回相对路径
    fun getFileAbsPath(path: String): String {
        return path
    }

    // 得到远程文件真实路径 返回url
    fun getBaseUrl(url: String): String {
        return url
    }

    // 配置
    fun getConf(key: String): Any? {
        return null
    }

    // 配置
    fun setConf(key: String, value: Any) {

    }

    fun getParserListener():OnJianParserListener?{
        try {
            // A missing key gives null, and the cast fails on it just as it fails on a value of
            // another type. Both failures are caught, so callers simply receive null.
            return getConf("parser_listener") as OnJianParserListener
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * 设置解析监听器
     */
    fun setParserListener(listener: Any){
        setConf("parser_listener",listener);
    }

    /**
    在当前对象里查找监听事件
    name代表事件名字
    parsSize为参数个数
     */
    fun getEvent(name: String, parsSize:Int): J2Node?

    // 给当前file对象增加一个监听
    fun addListener(name: String,j2:J2Node)

    // 查找功能
    fun getFun(name: String, pars: List<Any>): NFunNode?

    /**
     *  p方法 用于 平台相关功能
     *
     *  所有平台相关功能都应该使用这个方法进行
     *
     */
    fun pJianSystemFun(name:String,vararg pars:Any): Any? {
        // 监听 特殊处理
        if (name == "监听") {
            // "监听" called with exactly a String name and a J2Node body registers the event and
            // returns true. Any other argument shape is logged and then passed on to the system
            // function object like any other name.
            if (pars.size == 2 && pars[0] is String && pars[1] is J2Node) {
                val k = pars[0].toString()
                val o = pars[1] as J2Node
                addListener(k,o)
                return true
            }
            DebugLog.log("监听2",pars.size,pars.toList())
        }
        try {
            // The system function object is created the first time it is needed and stored in
            // Jian.systemFunction for later calls.
            val ob = Jian.systemFunction ?: JianSystemFunctionObject().apply { Jian.systemFunction = this }
            return ob.pFun(this,name, pars.toList())
        } catch (e: ParserException) {
            // 解析错误直接抛出
            throw e
        } catch (e: Exception) {
            // ParserException is rethrown above so that script errors reach the caller; any other
            // exception is only logged and becomes null.
            DebugLog.log("eee",e.message)
            return null
        }
    }

   // 程序生命结束时必须调用回收资源
   fun onKill() {
    }

    // 程序进入后台时调用
    fun onPause() {
    }

    // 回到前台页面了，有一些页面可能停止运行，或者暂停了的要激活了
    fun onResume() {
    }

    // 在第一次显示到用户面前时调用
    fun onStart() {
    }

}
