/*
 * Receives the object edited from a mode 0 click, stores it as that view's tag and re-renders its
 * text.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview

import android.view.View
import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class TagRefreshCallback(private val view: View, private val tagView: JianTagView) : (JianObj2) -> Unit {
    override fun invoke(obj: JianObj2) {
        view.setTag(tagView.eobjTAG, obj)
        tagView.refreshItemText(view)
    }
}
