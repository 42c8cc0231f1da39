/*
 * Handles a click by popping up a choice list of the given content types at the clicked view; the
 * picked index goes to ContentTypeSelectCallback.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.extend.e3.eobj.JianTagDataValue

internal class ContentTypeClickCallback(private val types: List<String>, private val textView: TextView, private val obj: JianTagDataValue) : (View) -> Unit {
    override fun invoke(v: View) {
        DiaUtils.showViewChoice(v, ContentTypeSelectCallback(types,textView,obj), *types.toTypedArray())
    }
}
