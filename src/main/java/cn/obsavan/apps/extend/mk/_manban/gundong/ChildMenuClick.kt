/*
 * Acts on an option picked from a child row's menu by matching its text against string resources.
 * The R.string.切换 option opens the tab page menu at the list's last touch x and the row's y, and
 * its result goes to ChildItemRename. The R.string.删除 option asks for confirmation, and
 * ChildDeleteConfirm handles the answer. Any other option does nothing.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

internal class ChildMenuClick(
        private val options: java.util.ArrayList<String>,
        private val owner: QrGunDongMianBan,
        private val view: View,
        private val item: EdListItem,
        private val position: Int
):(Int)->Unit{
    override fun invoke(i: Int) {
        val itTx = options[i]
        val app = App
        // Matching is by resolved text, so options must hold the same strings.
        when(itTx){
            app.getString2(R.string.切换)->{
                owner.tabPage.showMenu(owner.childPanel().listView.downX,view.y,"",ChildItemRename(item, owner, position))
            }
            app.getString2(R.string.删除)->{
                DiaUtils.showConfirmDialog(app.getString2(R.string.删除确认),
                        ChildDeleteConfirm(owner, position))
            }
        }
    }
}
