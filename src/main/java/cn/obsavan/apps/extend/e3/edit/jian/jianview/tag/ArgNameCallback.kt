/*
 * Stores typed text as an argument tag's name; any other kind of object makes the cast throw.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagArg

internal class ArgNameCallback(private val obj: JianObj2) : (String) -> Unit {
    override fun invoke(it: String) {
        (obj as JianTagArg).name = it
    }
}
