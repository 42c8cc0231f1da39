/*
 * Runs script text functions by name through reflection: invokeOnString tries the funs wrapper
 * first and the String itself second, while invokeMethod derives parameter types from the
 * arguments' runtime types, so only a method whose declared parameters match exactly is found.
 */
package cn.obsavan.apps.extend.e3.run

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.utils.StringUtils
import java.lang.reflect.InvocationTargetException
import java.util.Locale

object EStringUtils {

    // Calls the method named by the function on obj by reflection; boxed values are matched
    // against primitive parameter types, Long arguments against int.
    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun invokeMethod(obj: Any, function: RunFunction) : Any {
        val types = ArrayList<Class<*>>()
        val args = ArrayList<Any>()
        function.args.forEach { arg ->
            val type = when (arg) {
                is Boolean -> Boolean::class.java
                is String -> String::class.java
                is Int -> Int::class.java
                is Long -> Int::class.java
                is Double -> Double::class.java
                is Float -> Float::class.java
                else -> arg::class.java
            }
            types.add(type)
            // Long is narrowed with toInt, so 5000000000 becomes 705032704.
            args.add(if (arg is Long) arg.toInt() else arg)
        }
        val out: Any
        if (types.isEmpty()) {
            // getDeclaredMethod sees only methods declared by obj's own runtime class, not
            // inherited ones.
            val m = obj::class.java.getDeclaredMethod(function.name)
            // A void method or a null return yields an empty string.
            out = m(obj) ?: ""
        } else {
            val m = obj::class.java.getDeclaredMethod(function.name, * types.toTypedArray())
            out = m(obj, *args.toTypedArray()) ?: ""
        }
        return out
    }

    // Tries the script text functions first and falls back to String's own methods.
    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun invokeOnString(text: String, function: RunFunction) : Any {
        return try {
            invokeMethod(funs(text), function)
        } catch (e: Exception){
            invokeMethod(text, function)
        }
    }

    class funs(val str: String){
        fun 取右边(lenght: Int) : String{
            // Returns the last lenght characters, or an empty string when the text is shorter:
            // "abcdef" with 2 gives "ef".
            return  (if(str.length < lenght) { null } else { str.substring(str.length - lenght) }) ?: ""
        }
        fun 分割文本(l: String) : EONArray{
            val arr = EONArray()
            arr.datas.addAll(str.split(l))
            return arr
        }
        fun 删全部空() : String{
            // Removes only space characters, while the trim variants below remove any whitespace.
            return str.replace(" ", "")
        }
        fun 删尾空() : String{
            return str.trimEnd()
        }

        fun 删首尾空() : String{
            return str.trim()
        }

        fun 删首空() : String{
            return str.trimStart()
        }

        fun 到大写() : String{
            return str.uppercase(Locale.getDefault())
        }

        fun 到小写() : String{
            return str.lowercase(Locale.getDefault())
        }

        fun 到小数() : Double{
            return StringUtils.toDouble(str)
        }

        fun 到整数() : Int{
            return StringUtils.toInt(str)
        }

        fun 取左边(lenght: Int) : String{
            return StringUtils.left(str, lenght) ?: ""
        }

        fun 取文本(start: Int, end: Int) : String{
            // End is exclusive: "abcdef" with 1 and 3 gives "bc".
            return str.substring(start, end)
        }

        fun 寻找文本(寻找文本: String, 起始位置: Int, 区分大小写: Boolean) : Int{
            // The third parameter of indexOf means ignore case, hence the negation; -1 means not
            // found.
            return str.indexOf(寻找文本, 起始位置, !区分大小写)
        }

        fun 替换文本(l1: String, l2: String) : String{
            return str.replace(l1, l2)
        }

        fun 比较(欲比较文本: String, 无视大小写: Boolean) : Boolean{
            return str.equals(欲比较文本, 无视大小写)
        }

        fun 长度() : Int{
            return str.length
        }


    }
}
