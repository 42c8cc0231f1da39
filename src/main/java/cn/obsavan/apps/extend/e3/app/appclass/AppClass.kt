package cn.obsavan.apps.extend.e3.app.appclass

import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import java.lang.reflect.InvocationTargetException

/**
 * An app object scripts call members of (M.复制("x")): a call runs the public method of that name
 * that takes the calling LocalScope first and one argument for each script argument (String
 * parameters get the argument's text).
 */
interface AppClass {
    fun run(scope: LocalScope, call: ScriptCall): Any {
        val args = call.args
        val m = javaClass.methods.firstOrNull {
            it.name == call.name && it.parameterTypes.size == args.size + 1 &&
                it.parameterTypes[0] == LocalScope::class.java
        } ?: throw E3Exception(-1, "未定义功能 ${call.name}")
        val pars = arrayOfNulls<Any>(args.size + 1)
        pars[0] = scope
        args.forEachIndexed { i, a ->
            pars[i + 1] = if (m.parameterTypes[i + 1] == String::class.java) a?.toString() else a
        }
        return try {
            m.invoke(this, *pars) ?: Unit
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }
}
