/*
 * Opens the FvExtend long-press handler when the row's child view with id `button` is tapped, so
 * that button gives the same menu as a long press. `branch` is not checked.
 */
package cn.obsavan.apps.extend.pages

import android.view.View
import cn.obsavan.page.settings.FvExtend
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

class KrSetTypeListener(val target: Any, val owner: Any, val branch: Int) : ListAdapter.ItemChildClickListener {
    override fun onItemChildClick(adapter: ListAdapter, view: View, position: Int) {
        when (branch) {
            else -> {
                val kr = target as FvExtend
                val lt = owner as ListView
                // Taps on any other child view are ignored.
                if(view.id == R.id.button)
                {
                    // The menu is placed at the list's last touch x and the button's y.
                    val x = lt.downX
                    val y = ViewUtils.getY(view).toFloat()
                    kr.onLongClick(x,y,lt, position)
                }

            }
        }
    }
}
