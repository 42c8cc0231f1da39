package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewPosition

/**
 * Long press on an object tag: menu to add before, add after, change or delete it (the actions of
 * JianTagViewGroup.TagMenuCallback, in that order).
 */
class TagLongClickListener(private val group: JianTagViewGroup, private val view: TextView) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val x = ViewPosition.getX(view)
        val y = ViewPosition.getY(view)
        DiaUtils.showListMenu(view, group.TagMenuCallback(view, x, y, view), "前插", "后插", "修改", "删除")
        return true
    }
}
