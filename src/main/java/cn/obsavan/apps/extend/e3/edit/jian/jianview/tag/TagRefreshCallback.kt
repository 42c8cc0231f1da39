package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import jianobj.JianObj2
import jianobj.JianTagType

internal class TagRefreshCallback(private val contentView: JianTagContentView
) : (JianObj2) -> Unit {
    override fun invoke(it: JianObj2) {
        // Objects other than JianTagType are ignored, and the type view is refreshed after the
        // data.
        if (it is JianTagType) {
            contentView.refreshData(it)
            contentView.refreshTypeView()
        }
    }
}
