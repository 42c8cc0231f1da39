/*
 * Builds a JavaScript prelude out of this class's annotated methods and runs scripts in Rhino with
 * that prelude in front, so the scripts can call back into the host. At construction,
 * getAllFunctions uses reflection to emit, for each ScriptApi method, a Java Method lookup and a
 * JS wrapper function whose return handling depends on returnType. The class name is filled into
 * the prelude and cryptojs is appended, and the result is kept in allFunctions. p and run2 prepend
 * allFunctions to a script, bind this object as javaContext and its class loader as javaLoader,
 * then evaluate. Most bridged methods forward a command string to lei.pJianSystemFun and convert
 * its result to String or Boolean.
 */
package cn.nr19.jian.factory

import cn.nr19.jian.DebugLog
import cn.nr19.jian.RuleExtractor
import cn.nr19.jian.Jian
import cn.nr19.jian.exception.E2ParserException
import cn.nr19.jian.exception.JSParserException
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node

import java.io.Serializable


import org.json.JSONArray
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeJavaObject
import org.mozilla.javascript.ScriptableObject

/**
 * 将带 ScriptApi 注解的方法包装成 JS 函数，供 rhino 执行的 JS 代码调用
 */
class JsFactory(
        val CODE : String
        ,val lei : JianLeiApi
        , val cryptojs :  String
) : Serializable {
    /**
     * Set once in init and read-only afterwards; run2 puts it in front of every script it
     * evaluates.
     */
    private var allFunctions = ""
    /**
     * 获取CODE
     *
     * @return String
     */
    @ScriptApi(returnType = 1)
    public fun getCode(): String {
        return CODE
    }

    /**
     * Property initializers and init run in source order, so clazz must stay above init;
     * getAllFunctions reads it during init.
     */
    private val clazz = JsFactory::class.java
    init {
        // Fills the %s in the prelude's first line with the fully qualified class name, so the
        // script can load the class through javaLoader; cryptojs is appended after formatting and
        // so is not passed through format.
        allFunctions = String.format(getAllFunctions(),clazz.name)
        allFunctions = allFunctions + "\n\n" + cryptojs
    }

    private fun getAllFunctions() : String {
        // declaredMethods also returns methods without the annotation, and reflection gives no
        // fixed order, so the order of the generated wrappers can vary.
        val allfun =clazz.declaredMethods
        var fun_ = " var ScriptAPI = java.lang.Class.forName(\"%s\", true, javaLoader);\n"
        for (mi in allfun){
            val ms = mi.getAnnotation(ScriptApi::class.java) ?: continue
            val name = mi.name
            val types =mi.parameterTypes
            var params = ""
            var parmsType = ""
            var parmsNamePrama = ""
            val count = types.size
            if(count > 0){
                // Holds each parameter's Java class name, for example java.lang.String, which
                // getMethod needs to pick the overload.
                val tipes = Array(count){
                    return@Array types[it].name
                }
                val names = Array(count){
                    return@Array "param$it"
                }
                // Example: writeStr(String,String) gives params
                // ",[java.lang.String,java.lang.String]", parmsType "param0,param1" and
                // parmsNamePrama ",param0,param1"; with no parameters all three stay empty.
                params = ",[%s]".format(tipes.joinToString(","))
                parmsType = names.joinToString(",")
                parmsNamePrama = ","+parmsType
            }
            // rv is used only by the default branch below: wrappers of non-void methods return the
            // raw invoke result, and void wrappers return nothing.
            val rv = if(mi.returnType.simpleName != "void"){
                "return"
            }else{
                ""
            }
            //定义方法
            fun_ += " var method_%s = ScriptAPI.getMethod(\"%s\"%s);\n".format(name,name,params)
            //定义函数
            fun_ += when(ms.returnType){
                // Type 1 appends '' so the script gets a JS string instead of a wrapped Java
                // String; for get1 this emits "function get1(param0){var retStr =
                // method_get1.invoke(javaContext,param0);return retStr + '';}".
                1 -> " function %s(%s){var retStr = method_%s.invoke(javaContext%s);return retStr + '';}".format(name,parmsType,name,parmsNamePrama)
                // Type 2 runs JSON.parse on the returned text, so the Java method must return
                // valid JSON text, or the call throws in the script.
                2 ->" function %s(%s){var retStr = method_%s.invoke(javaContext%s);return JSON.parse(retStr);}".format(name,parmsType,name,parmsNamePrama)
                // Type 3 compares the text form with 'true', turning a Java Boolean into a JS
                // boolean.
                3 ->" function %s(%s){var retStr = method_%s.invoke(javaContext%s);return retStr + '' == 'true';}".format(name,parmsType,name,parmsNamePrama)
                // Type 4 hands back the invoke result without conversion.
                4 ->" function %s(%s){return method_%s.invoke(javaContext%s);}".format(name,parmsType,name,parmsNamePrama)
                else-> " function %s(%s){%s method_%s.invoke(javaContext%s);}".format(name,parmsType,rv,name,parmsNamePrama)
            }
        }
        // A string argument is wrapped as {'url':obj} and passed back through request; any other
        // argument is JSON-stringified and sent to m_request, whose wrapper parses the reply as
        // JSON.
        fun_ += " \n function request(obj){if(typeof(obj) == \"string\") {return request({'url':obj})}else{return m_request(JSON.stringify(obj))}}"
        fun_ += "\n function 打开(url){return open(url)};"
        fun_ +="\n function evalE3(str){return e3(str)};"

        return fun_
    }

    /**
     * 注解
     *
     * @property returnType 生成JS函数时对返回值的处理方式
     * @constructor
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    public annotation class ScriptApi(val returnType: Int = 0) {

    }
    //读源码2JSOUP
    @ScriptApi(returnType = 1)
    public fun get0(url : String) : String {
        // Node results yield their value text, numbers and other Nodes yield toString, and null or
        // any other type yields "".
        val x = when (val v = lei.pJianSystemFun("读源码2JSOUP",url)) {
            is String -> v
            is Number -> v.toString()
            is E3Node -> v.value
            is JsNode -> v.value
            is E2Node -> v.value
            is Node -> v.toString()
            else -> ""
        }
        return x
    }
    /**
     * 读源码
     *
     * @param url String
     * @return String
     */
    @ScriptApi(returnType = 1)
     fun get1(url : String) : String {
        val x = when (val v = lei.pJianSystemFun("读源码",url)) {
            is String -> v
            is Number -> v.toString()
            is E3Node -> v.value
            is JsNode -> v.value
            is E2Node -> v.value
            is Node -> v.toString()
            else -> ""
        }
        return x
    }

    /**
     * 读源码2JSON2
     *
     * @param obj String
     * @return String
     */
    @ScriptApi(returnType = 1)
    fun getHttp(obj : String) : String {
       // Same conversion as get1, but it issues the 读源码2JSON2 command with the raw argument text.
       return when (val v = lei.pJianSystemFun("读源码2JSON2",obj)) {
           is String -> v
           is Number -> v.toString()
           is E3Node -> v.value
           is JsNode -> v.value
           is E2Node -> v.value
           is Node -> v.toString()
           else -> ""
       }
    }

    //读网络源码
    @ScriptApi(returnType = 1)
    fun getWebStr(url : String) : String {
        // Issues the same 读源码 command as get1.
        return when (val v = lei.pJianSystemFun("读源码",url)) {
            is String -> v
            is Number -> v.toString()
            is E3Node -> v.value
            is JsNode -> v.value
            is E2Node -> v.value
            is Node -> v.toString()
            else -> ""
        }
    }

    //外部请求，方便js调用
    @ScriptApi(returnType = 2)
    public fun m_request(str :String):String{//这里传入的url是按照json格式写的。
        // The script-side wrapper parses this return with JSON.parse, so an empty result ("")
        // makes the JS call throw.
        val x = when (val v = lei.pJianSystemFun("读源码2JSON",str)) {
            is String -> v
            is Number -> v.toString()
            is E3Node -> v.value
            is JsNode -> v.value
            is E2Node -> v.value
            is Node -> v.toString()
            else -> ""
        }
        return x
    }

    /**
     * 打开
     *
     * @param url String
     * @return Boolean
     */
    //打开
    @ScriptApi(returnType = 3)
    fun open(url : String) : Boolean {
        // Truthiness rule shared by the Boolean bridges: a number is false only when its text is
        // "0", an empty string or null is false, a Boolean is kept, and anything else is true.
        return when (val v = lei.pJianSystemFun("打开",url)) {
            is Number -> v.toString() != "0"
            is String -> v.length > 0
            is Boolean -> v
            null -> false
            else -> true
        }
    }

    /**
     * 写缓存
     *
     * @param key String
     * @param content String
     * @return Boolean
     */
    //写缓存
    @ScriptApi
    fun writeCahce(key : String , content : String) : Boolean{
        // writeCahce has the default returnType 0, so its wrapper returns the Java Boolean from
        // invoke without converting it to a JS boolean.
        return when (val v = lei.pJianSystemFun("写缓存",key,content)) {
            is Number -> v.toString() != "0"
            is String -> v.length > 0
            is Boolean -> v
            null -> false
            else -> true
        }
    }

    /**
     * 写网络文件2
     *
     * @param saveName String
     * @param obj String
     * @return Boolean
     */
    //写网络文件2
    @ScriptApi(returnType = 3)
    fun writeNetFile(saveName : String,obj : String):Boolean{
        this.m_request(obj)
        // The file content written is the text that m_request returns for obj.
        return when (val v = lei.pJianSystemFun("写文件2",saveName,this.m_request(obj))) {
            is Number -> v.toString() != "0"
            is String -> v.length > 0
            is Boolean -> v
            null -> false
            else -> true
        }
    }


    /**
     * 写文件
     *
     * @param fileName String
     * @param content String
     * @return Boolean
     */
    //写文件
    @ScriptApi(returnType = 3)
    public fun writeStr( fileName : String , content : String ) : Boolean {
        return when (val v = lei.pJianSystemFun("写文件",fileName,content)) {
            is Number -> v.toString() != "0"
            is String -> v.length > 0
            is Boolean -> v
            null -> false
            else -> true
        }
    }

    /**
     * 下载为字符串
     *
     * @param fileName String
     * @param content String
     * @return Boolean
     */
    @ScriptApi(returnType = 3)
    public fun downloadStr(fileName : String , content : String) : Boolean {
        return when (val v = lei.pJianSystemFun("下载",fileName,content)) {
            is Number -> v.toString() != "0"
            is String -> v.length > 0
            is Boolean -> v
            null -> false
            else -> true
        }
    }
    /**
     * 抛出错误
     *
     * @param msg String
     */
    @ScriptApi
    @Throws(Exception::class)
    public fun BC(msg : String) {
        // The exception passes through Method.invoke into Rhino, and run2's catch then rethrows it
        // as a JSParserException that includes the script.
        throw Exception("执行JS时发生错误 "+msg)
    }
    /**
     * 执行脚本
     *
     * @param str String
     * @return String
     */

    //脚本执行
    @ScriptApi(returnType = 1)
    @Throws(Exception::class)
    fun e3(str : String):String{
        try {
            var code = str;
            // Evaluates str as Jian code against a JianLei2 built on lei, and hands its text form
            // to the script.
            return Jian.evalCode(code, JianLei2(lei),null).toString()
        }catch (e:Exception){
            // Any failure is rethrown as a plain Exception, with the original kept as its cause.
            throw Exception(e)
        }
    }

    /**
     * 读超表
     *
     * @param sign String
     * @return String
     */

    //读超表
    @ScriptApi(returnType = 1)
    fun getVar(sign : String) : String{
        // An unknown sign yields "" rather than null, so the JS wrapper never returns the string
        // "null".
        val x  = lei.getVar(sign)
        if(x != null)
            return x.toString()
        else
            return ""
    }

    /**
     * 写超表
     *
     * @param sign String
     * @param value String
     */
    //写超表
    @ScriptApi
    fun putVar(sign : String , value : String) : Unit {
         lei.createVar(sign, value)
    }

    //读缓存
    @ScriptApi(returnType = 1)
    fun readCache(key : String) : String {
        // Any result that is not a String, null included, becomes "".
        return lei.pJianSystemFun("读缓存",key) as? String ?: ""
    }

    //读文件
    @ScriptApi(returnType = 1)
    fun readStr( fileName : String) : String{
        return lei.pJianSystemFun("读文件",fileName) as? String ?: ""
    }

    /**
     * 警告
     *
     * @param value String
     */
    @ScriptApi
    fun alert(value : String) : Unit{
        lei.pJianSystemFun("信息框",value)
    }

    /**
     * 提取第一个值
     *
     * @param code String
     * @param rule String
     * @return String
     */
    @ScriptApi(returnType = 1)
    @Throws(E2ParserException::class)
    fun e2(code : String,rule : String) : String{
        // Returns the extractor's single result for the rule; e2Rex and E2 forward here.
        return RuleExtractor.extract(lei,code,rule)
    }

    /**
     * e2_arr
     *
     * @param code String
     * @param rule String
     * @return String
     */
    @ScriptApi(returnType = 2)
    @Throws(E2ParserException::class)
    fun e2Arr(code : String,rule : String) : String{
        // Each match becomes an element of a JSON array; when extractAll returns null, the script
        // receives "", which its JSON.parse wrapper rejects.
        val all = RuleExtractor.extractAll(lei,code,rule);
        if(all!= null) {
            val arr = JSONArray()
            for(i in all){
                arr.put(i)
            }
            return  arr.toString()
        }
        return ""
    }

    /**
     * 提取正则值
     *
     * @param code String
     * @param rule String
     * @return String
     */
    @ScriptApi(returnType = 1)
    @Throws(E2ParserException::class)
    fun e2Rex(code : String,rule : String) : String{
        return e2(code,rule)

    }

    /**
     * 加载 forwards to JZ, which forwards to m_request, so all three go through the 读源码2JSON
     * command.
     */
    @ScriptApi(returnType = 2)
    fun 加载(obj:String):String?{
        return JZ(obj)
    }

    @ScriptApi(returnType = 2)
    fun JZ(obj:String):String{
        return m_request(obj)
    }

    /**
     * 报错 forwards to BC, so it always throws.
     */
    @ScriptApi()
    @Throws(Exception::class)
    fun 报错(msg: String) {
        BC(msg)
    }

    @ScriptApi(returnType = 1)
    @Throws(E2ParserException::class)
    fun E2(code : String, rule : String):String{
        return e2Rex(code, rule)
    }

    /**
     * A ParserException is rethrown unchanged; any other exception is logged between separator
     * lines and rethrown as a JSParserException with the script appended.
     */
    fun p(js:String) : String{
        return try {
           return run2(js)
        }catch (e:ParserException){
            throw e
        }catch (e:Exception){
            val cacheBeforeTrace = DebugLog.cache
            DebugLog.log("a----------------------------------------------")
            e.printStackTrace()
            val cacheAfterTrace = DebugLog.cache
            DebugLog.log("b----------------------------------------------")
            throw JSParserException(e.toString()+" :\n\n "+js)
        }
    }


    @Throws(JSParserException::class)
    fun run2(js : String):String{//第二版的原生rhino引擎
        // The prelude goes first so its functions are defined before the user code runs; the value
        // of the user code's last expression becomes the result.
        val script = allFunctions + "\n\n "+js
        val result :Any?
        try{
            // Context.enter binds a Rhino context to the current thread, and the finally block
            // must pair it with Context.exit.
            val javaContext = Context.enter()

            // Optimization level -1 makes Rhino interpret the script instead of compiling it to
            // JVM bytecode.
            javaContext.optimizationLevel = -1; // 直接在这里指定

            javaContext.languageVersion = Context.VERSION_ES6 // 重要：设置语言版本

            val scope = javaContext.initStandardObjects()

            // javaContext is the receiver for every method_X.invoke in the prelude, and javaLoader
            // is used by the prelude's Class.forName, so both must be bound before evaluation.
            ScriptableObject.putProperty(scope, "javaContext", Context.javaToJS(this, scope));
            ScriptableObject.putProperty(scope, "javaLoader", Context.javaToJS(clazz.classLoader, scope));


            // The source name is the class's simple name and line numbering starts at 1 at the top
            // of the prelude, so reported line numbers include the prelude's lines.
            result = javaContext.evaluateString(scope, script, clazz.simpleName, 1, null);
        }catch (e:Exception){
            e.printStackTrace()
            throw JSParserException(e.toString()+" :\n\n "+js)
        }finally {
            Context.exit()
        }
        // A wrapped Java object is unwrapped before toString, so a returned Java String comes back
        // as its own text rather than as the wrapper's text.
        return (
            if (result is NativeJavaObject)
                result.unwrap()
            else result).toString()
    }

}
