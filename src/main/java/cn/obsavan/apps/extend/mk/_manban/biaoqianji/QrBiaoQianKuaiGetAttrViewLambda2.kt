package cn.obsavan.apps.extend.mk._manban.biaoqianji

import cn.nr19.u.view.list.list_ed.EdListItem

class QrBiaoQianKuaiGetAttrViewLambda2(private val owner: QrBiaoQianKuai) : (String, Int) -> Unit {

    /**
     * The row at i must be an EdListItem, or the cast throws.
     */
    override fun invoke(t: String, i: Int) {
        (owner.panel.listView.list[i] as EdListItem).value = t
    }
}
