package cn.obsavan.apps.extend.e3.app.appclass

import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.toolutils.toDouble
import cn.obsavan.toolutils.toInt
import java.math.BigInteger

/**
 * Members called on a text value: the conversions every value has (长度, 到文本, 到整数, 到小数,
 * 到十进制/十六进制/二进制, 比较), else the String method of that name.
 */
class EStringFactory {
    fun run(str: String, call: ScriptCall): Any {
        val args = call.args
        if (args.isEmpty()) {
            when (call.name) {
                "长度" -> return str.length
                "到文本" -> return str
                "到整数" -> return toInt(str)
                "到小数" -> return toDouble(str)
                "到十进制" -> return BigInteger(str, 10).toString()
                "到十六进制" -> return BigInteger(str, 16).toString()
                "到二进制" -> return BigInteger(str, 2).toString()
            }
        }
        if (call.name == "比较") {
            if (args.size == 2 && args[0] is String && args[1] is Boolean) {
                return str.equals(args[0] as String, args[1] as Boolean)
            } else if (args.size == 1) {
                return str == args[0]
            }
        }
        val types = args.map {
            when (it) {
                is Boolean -> Boolean::class.javaPrimitiveType!!
                is Int, is Long -> Int::class.javaPrimitiveType!!
                is Double -> Double::class.javaPrimitiveType!!
                is Float -> Float::class.javaPrimitiveType!!
                is CharSequence -> String::class.java
                else -> (it ?: Any())::class.java
            }
        }
        // replace, contains and the like take CharSequence: a method whose parameters take the
        // argument types counts as well as one declared with them.
        val m = String::class.java.methods.firstOrNull {
            it.name == call.name && it.parameterTypes.size == types.size &&
                it.parameterTypes.zip(types).all { (p, t) -> p.isAssignableFrom(t) }
        } ?: throw E3Exception(-1, "未定义功能 ${call.name}")
        val a = args.map { if (it is Long) it.toInt() else it }
        return m.invoke(str, *a.toTypedArray()) ?: ""
    }
}
