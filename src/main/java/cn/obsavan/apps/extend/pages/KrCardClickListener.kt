package cn.obsavan.apps.extend.pages

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.ViewUtils
import kotlin.jvm.internal.Ref

/**
 * Branch 0: `target` is a ListView and `owner` a shared EONObject Ref for the edit menu. Any other
 * branch treats `target` as a ListCard and opens the file picker.
 */
class KrCardClickListener(val target: ViewGroup, val owner: Any, val branch: Int) : g4.d_2.d_3 {
    override fun b(adapter: g4.d_2, view: View, position: Int) {
        when (branch) {
            0 ->{
                val lt = target as ListView
                @Suppress("UNCHECKED_CAST")
                val listv = owner as Ref.ObjectRef<EONObject>
                KrSetType32.showEditMenu(lt, listv, adapter, view, position)
            }
            else ->{
                val card = target as ListCard
                val kr = owner as KrMain
                val it = card.listView.list[position]
                kr.pickAnyFile(card.listView.downX, ViewUtils.getY(view).toFloat(),KrSetType61(it,card,position))
            }
        }
    }
}
