package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import jianobj.JianObj2
import jianobj.JianTagArg

/**
 * Callers must pass a JianTagArg, or the cast fails.
 */
internal class ArgNameCallback(private val obj: JianObj2) : (String) -> Unit {
    override fun invoke(it: String) {
        (obj as JianTagArg).argName = it
    }
}
