/*
 * Callback that stores each received string as the data value's value, replacing the previous one
 * without any check.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import cn.obsavan.apps.extend.e3.eobj.JianTagDataValue

class IninForNameLambda(
    private val dataValue: JianTagDataValue
): (String) -> Unit {
    override fun invoke(it: String) {
        dataValue.value = it
    }
}
