/*
 * Invokes a script-defined event callback: if fn.args[1] is a RunCallback, the incoming values are
 * bound to names and its body is run by the parser at the current scope's x and y; otherwise the
 * call does nothing.
 */
package cn.obsavan.apps.extend.e3.run

import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import script.ScriptScope
import app.eex.value.NamedValue

internal class GFun6(private val fn: RunContext2, private val parser: ERunParser) :
        (List<Any?>) -> Unit {
        override fun invoke(it: List<Any?>) {
            // 调用函数
            if (fn.args[1] is RunCallback) {
                val callback = fn.args[1] as RunCallback
                val ctx = parser.scope
                val x = ctx.x
                val y = ctx.y
                val body: ScriptScope.Block = callback.body!!
                val parNames = callback.parNames
                val list = arrayListOf<NamedValue>()
                if (it.size != parNames.size) {
                    // With no declared names, a single value is bound as it and several as it0,
                    // it1 and so on, e.g. two values give it0 and it1.
                    if (parNames.size == 0) {
                        if (it.size == 1) {
                            list.add(NamedValue("it", it[0])) // 单数据快捷参数
                        }else {
                            for (i in it.indices) {
                                list.add(NamedValue("it$i", it[i]))
                            }
                        }
                    } else {
                        // Declared names exist but their count differs from the values received.
                        throw E3Exception("事件回调变量数量与设定接受数量不匹配")
                    }
                } else {
                    for (i in it.indices) {
                        list.add(NamedValue(parNames[i] as String, it[i]))
                    }
                }
                // 调用事件
                parser.runStatements(
                    x,
                    y,
                    body,
                    *list.toTypedArray()
                )
            }
        }
    }
