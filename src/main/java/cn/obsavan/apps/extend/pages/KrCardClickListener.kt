package cn.obsavan.apps.extend.pages

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.ViewUtils
import cn.obsavan.apps.extend.kr.ThemeFilePathCallback
import cn.obsavan.apps.extend.kr.ConstantsDialogBinder
import cn.obsavan.toolutils.listview.ListAdapter

/**
 * Branch 0: `target` is a ListView and `owner` the shared EONObject for the edit menu. Any other
 * branch treats `target` as a ListCard and opens the file picker.
 */
class KrCardClickListener(val target: ViewGroup, val owner: Any, val branch: Int) : ListAdapter.ItemClickListener {
    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        when (branch) {
            0 ->{
                val lt = target as ListView
                val listv = owner as EONObject
                ConstantsDialogBinder.showEditMenu(lt, listv, adapter, view, position)
            }
            else ->{
                val card = target as ListCard
                val kr = owner as KrMain
                val it = card.listView.list[position]
                kr.pickAnyFile(card.listView.downX, ViewUtils.getY(view).toFloat(),ThemeFilePathCallback(it,card,position))
            }
        }
    }
}
