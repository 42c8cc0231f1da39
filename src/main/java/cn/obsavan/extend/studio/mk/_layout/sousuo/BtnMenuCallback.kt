/*
 * Handles a pick from a button entry's menu by matching the label ls[t] against localized strings.
 * 编辑 calls owner.editBtnName with the current name and passes the result to BtnEditCallback. 删除
 * shows a confirm dialog whose answer goes to BtnDeleteConfirm. Any other label does nothing.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class BtnMenuCallback(
    private val ls: ArrayList<String>,
    private val owner: QrSouSuoMianBan,
    private val item: EdListItem,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(t: Int) {
        when (ls[t]) {
            App.resString(R.string.编辑) -> {
                owner.editBtnName(
                    item.name,
                    BtnEditCallback(item, owner, position)
                )
            }
            App.resString(R.string.删除) -> {
                DiaUtils.showConfirmDialog(
                    App.resString(R.string.删除确认),
                    BtnDeleteConfirm(owner, position)
                )
            }
        }
    }
}
