/*
 * Forwards each received object to the content view's refreshData with no filtering.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class RefreshDataFromListCallback(private val contentView: JianTagContentView) : (JianObj2) -> Unit {
    override fun invoke(it: JianObj2) {
        contentView.refreshData(it)
    }
}
