/*
 * Passes any object it receives straight to the content view's refreshData.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class RefreshDataCallback(private val contentView: JianTagContentView) : (JianObj2) -> Unit {
    override fun invoke(it: JianObj2) {
        contentView.refreshData(it)
    }
}
