/*
 * Empty handler for a JianObj2 that accepts any value and changes nothing.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import cn.obsavan.apps.extend.e3.eobj.JianObj2

object AddTagNoop4:(JianObj2) -> Unit {
    override fun invoke(it: JianObj2) {
    }
}
