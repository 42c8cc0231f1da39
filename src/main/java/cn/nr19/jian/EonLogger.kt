/*
 * Function object that passes each given message to DebugLog.d under one fixed tag.
 */
package cn.nr19.jian

internal object EonLogger : (String) -> Unit {

    override fun invoke(it: String) {
        DebugLog.d("失败",it)
    }

}
