package cn.obsavan.apps.extend.mk._shuju.LieBiao

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.toolutils.listview.ListAdapter

/**
 * The plain list (列表 / 通用列表) module's view, as far as this version calls it: a row tapped
 * while the module has no 点击表项 event opens the row's 地址 (ClickRouter kind 4). Addresses may
 * hold #name# variables of the module's scope. (The whole list view of another version, built on
 * its MkvContext, stands in mk.data.LieBiao.)
 */
class QvPuTongLieBiao(context: Context, val mkv: MKDataHolder) : RecyclerView(context) {

    companion object {
        @JvmStatic
        fun openItem(owner: QvPuTongLieBiao, adapter: ListAdapter?, view: View?, position: Int) {
            // A row that is not a data item, or has no address, does nothing.
            val item = adapter?.getItem(position) as? QmDataItem ?: return
            val url = item.gStr("地址") ?: return
            Mg.load(owner.mkv.data.replaceVars(url), "")
        }
    }
}
