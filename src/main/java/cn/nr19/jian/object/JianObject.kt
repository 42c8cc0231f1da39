/*
 * Lets script code call methods on a Kotlin object by name, through Java reflection. pFun maps the
 * script arguments to parameter types and tries, in turn, setPar for a single argument, an exact
 * public method, the same method with the caller's JianLeiApi first, and addListener for the two
 * listener names. getPar and setPar are the zero- and one-argument forms, and they return null
 * instead of throwing.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.DebugLog
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.token.J2Node

interface JianObject {

    /**
     * Example: pars (3L, "a") gives types (int, String) and values (3, "a"). It looks up name(int,
     * String), and if that is missing, name(JianLeiApi, int, String) with data first. A null
     * method result becomes "", so a null from here means nothing matched.
     */
    fun pFun(data:JianLeiApi,name: String,pars: List<Any>): Any?{
        //参数类型
        var pc = mutableListOf<Class<out Any>>()
        //参数值
        var v = mutableListOf<Any?>()

        if (pars.size == 1) {
            val set = setPar(name,pars[0])
            if (set != null) return set
        }

        for (i in pars) {
            val c:Class<out Any>
            // getMethod matches parameter types exactly, so boxed script values map to primitive
            // classes. Long is looked up as int, and its value is narrowed below to match.
            when (i) {
                is Boolean ->
                    c = java.lang.Boolean.TYPE
                is String ->
                    c = String::class.java
                is Int, is Long ->
                    c = java.lang.Integer.TYPE
                is Double ->
                    c = java.lang.Double.TYPE
                is Float ->
                    c = java.lang.Float.TYPE
                is JianLeiApi ->
                    c = JianLeiApi::class.java

                else -> c = i.javaClass
            }
            pc.add(c)
            v.add(if (i is Long) i.toInt() else i)
        }

        return try {
            if (pc.isEmpty()) {
                val method = javaClass.getMethod(name)
                method.invoke(this)?: ""
            } else {
                val method = javaClass.getMethod(name,*pc.toTypedArray())
                // setPar already ran this one-arg method and it failed.
                if (pars.size == 1) throw ParserException("执行功能失败 $name($pars)", 0)
                method.invoke(this,*v.toTypedArray())?: ""
            }
        } catch (e: NoSuchMethodException) {
            if (name == "刷新布局"){
                DebugLog.d("ppp",name,pc.size)
                e.printStackTrace()
                DebugLog.d("e exte",e.message)
            }

            //是否添加事件监听器
            if ((name == "监听" || name == "添加事件听众") &&
                pars.size == 2 && pars[0] is String && pars[1] is J2Node){
                addListener(pars[0].toString(),pars[1] as J2Node,data)
                true
            }else{
                // A ParserException thrown inside this catch block escapes the outer catch,
                // because a try does not handle exceptions raised in its own catch clauses.
                try {
                    pc.add(0,JianLeiApi::class.java)
                    v.add(0,data)
                    if (pc.isEmpty()) {
                        val method = javaClass.getMethod(name)
                        method.invoke(this)?: ""
                    } else {
                        val method = javaClass.getMethod(name,*pc.toTypedArray())
                        method.invoke(this,*v.toTypedArray())?: ""
                    }
                }catch (e:ParserException){
                    throw e
                }catch (e:NoSuchMethodException){
                    null
                }catch (e:Exception){
                    throw ParserException("执行功能失败 $name($pars)", 0)
                }
            }

        }catch (e:Exception){
            // Errors raised inside the invoked method, and the one-argument rejection above, are
            // rethrown as a ParserException carrying the call text.
            throw ParserException("执行功能失败 $name($pars)", 0)
        }

    }

    /**
     * Invokes the public no-argument method called name. Any failure, including a missing method,
     * yields null.
     */
    fun getPar(name: String,data:JianLeiApi? = null):Any?{
        return try {
            val method = javaClass.getMethod(name)
            method.invoke(this)
        }catch (e:Exception){
            null
        }
    }

    /**
     * Returns non-null only when a matching public one-argument method ran normally. A void or
     * null result comes back as "", so callers can tell success from failure.
     */
    fun setPar(name: String,value:Any): Any?{
        //参数类型
        val pc = mutableListOf<Class<out Any>>()
        //参数值
        val v = mutableListOf<Any?>()

        val c:Class<out Any> = when (value) {
            is Boolean -> java.lang.Boolean.TYPE
            is String -> String::class.java
            is Int, is Long -> java.lang.Integer.TYPE
            is Double -> java.lang.Double.TYPE
            is Float -> java.lang.Float.TYPE
            is JianLeiApi -> JianLeiApi::class.java

            else -> value.javaClass
        }

        pc.add(c)
        v.add(if (value is Long) value.toInt() else value)

        return try {
            val method = javaClass.getMethod(name,*pc.toTypedArray())
            method.invoke(this,*v.toTypedArray())?: ""
        }catch (e:Exception){
            null
        }
    }

    /**
     * Lifecycle hooks with empty defaults for implementers to override.
     */
    fun onStart(){}

    fun onPause(){}

    fun onResume(){}

    fun onKill(){}

    /**
     * 添加事件监听器
     */
    fun addListener(name:String,j2: J2Node,data: JianLeiApi) {
    }

}
