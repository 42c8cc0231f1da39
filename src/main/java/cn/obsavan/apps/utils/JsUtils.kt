package cn.obsavan.apps.utils

import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.widgets.EV
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeJavaObject
import org.mozilla.javascript.ScriptableObject

/**
 * Runs JS (rhino) for the E3 engine: the page source [code] and the running [scope] are
 * reachable from the script through javaContext (getCode, e3, getVar, putVar), with the same
 * names as plain functions.
 */
class JsUtils(val code: String, val scope: LocalScope?, val ev: EV?) {



    /** Runs E3 code in the scope; without a scope there is nothing to run it in. */
    fun e3(str: String): String {
        val s = scope ?: throw Exception("JS 中无法执行 E3：没有运行环境")
        return EvalVisitor(s).evalScript(str).toString()
    }

    fun getVar(key: String): String = scope?.getValue(key)?.toString() ?: ""

    fun putVar(key: String, value: String) {
        scope?.setVariable(key, value)
    }

    fun run2(js: String): String {
        val result: Any?
        val cx = Context.enter()
        try {
            cx.optimizationLevel = -1
            cx.languageVersion = Context.VERSION_ES6
            val global = cx.initStandardObjects()
            ScriptableObject.putProperty(global, "javaContext", Context.javaToJS(this, global))
            result = cx.evaluateString(global, PRELUDE + "\n\n" + js, "JsUtils", 1, null)
        } finally {
            Context.exit()
        }
        return (if (result is NativeJavaObject) result.unwrap() else result).toString()
    }

    /** The same as [run2]. */
    fun runScript(js: String): String? = run2(js)

    companion object {
        private const val PRELUDE =
            "function getCode(){return javaContext.getCode()+'';}\n" +
            "function e3(s){return javaContext.e3(s)+'';}\n" +
            "function evalE3(s){return e3(s);}\n" +
            "function getVar(k){return javaContext.getVar(k)+'';}\n" +
            "function putVar(k,v){javaContext.putVar(k,v+'');}"
    }
}
