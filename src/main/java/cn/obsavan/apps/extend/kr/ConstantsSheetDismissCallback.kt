/*
 * Runs when the constants sheet closes: serializes the object with all three toString flags false
 * into the card entry and redraws that row, like the Dialog path.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

class ConstantsSheetDismissCallback(
    private val item: EdListItem,
    private val obj: EONObject,
    private val card: ListCard,
    private val position: Int
):Function0<Unit> {
    override fun invoke() {
        item.value = obj.toString(false, false, false)
        card.listView.refreshItem(position)
    }
}
