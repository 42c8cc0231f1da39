/*
 * Handles a choice from an attribute row's menu. Choice 0 asks for text in a dialog prefilled with
 * the current value. Choice 1 opens the quick-pick popup at the list's last touch X and this row's
 * Y. Both results go to a setter that refreshes the row.
 */
package cn.obsavan.apps.extend.mk.LiuLanKuang

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

internal class AttrMenuCallback constructor(val item: EdListItem, val outer: QrLiuLanKuang, val view: View, val position: Int) : (Int) -> Unit {
    override fun invoke(which: Int) {
        // Any other index falls through and does nothing.
        when (which) {
            0 -> { // 自定义
                DiaUtils.showInputWithText(App.getStr(R.string.自定义), "", item.value, AttrTextSetter1(item,outer,position))
            }
            1 -> { // 快速选取
                outer.popupMenuHelper.show(outer.attrPage.listView.downX, view.y, AttrTextSetter2(item,outer,position))
            }
        }

    }
}
