/*
 * Ignores the event values and calls the function held in fn.args[0] when it is a RunContext2.
 */
package cn.obsavan.apps.extend.e3.run

internal class GFun7(
        private val fn: RunContext2,
        private val parser: ERunParser
    ) : (List<Any?>) -> Unit {
        override fun invoke(it: List<Any?>) {
            // 调用函数
            if (fn.args[0] is RunContext2) parser.callFunction(
                fn.args[0] as RunContext2)
        }
    }
