/*
 * Writes typed text into an EnVar's name; any other object makes the cast throw.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import cn.obsavan.apps.extend.e3.eobj.EnVar
import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class FieldNameCallback(private val obj: JianObj2) : (String) -> Unit {
    override fun invoke(it: String) {
        (obj as EnVar).name = it
    }
}
