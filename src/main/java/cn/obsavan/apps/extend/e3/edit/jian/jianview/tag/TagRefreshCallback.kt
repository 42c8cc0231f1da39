/*
 * Refreshes the content view's data and then its type view, but only when the received object is a
 * JianTagType; other objects are ignored.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagType

internal class TagRefreshCallback(private val contentView: JianTagContentView
) : (JianObj2) -> Unit {
    override fun invoke(it: JianObj2) {
        if (it is JianTagType) {
            contentView.refreshData(it)
            contentView.refreshTypeView()
        }
    }
}
