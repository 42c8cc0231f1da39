/*
 * Reacts to a switch in an editable settings list. The row at position2 stores the new state as
 * text. When that row's name matches the enable label, the extension row is updated, saved and
 * applied, and the list entry at position is redrawn.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class ToggleEnable(val lv:EdListView,
                   val item:ListItem,
                   val extend: FvExtend,
                   val listView: ListView,
                   val position: Int) :(Boolean, Int) -> Unit {

    override fun invoke(state: Boolean, position2: Int) {
        val edItem = lv.list[position2]
        // Comparing with the stored string skips repeated events; for example, state true when
        // value is already "true" does nothing.
        if(edItem.value!=state.toString()){
            edItem.value=state.toString()
            if(edItem.name==App.getString2(R.string.启用)){
                // If the row is gone, the text value stays changed but nothing else happens.
                val ex = LitePal.find(KuoZhanSql::class.java, item.id.toLong()) ?: return
                ex.enable = state
                ex.save()
                ExtendUtils.applyExtensionState(ex)
                item.t3=ex.enable
                extend.bindExtendItem(item, ex)
                listView.re(position)
                App.logArgs("state", ex.enable, AppConfigUtils.extendEnableState)
            }
        }
    }
}
