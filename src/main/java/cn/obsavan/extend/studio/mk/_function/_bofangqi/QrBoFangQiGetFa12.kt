/*
 * Sets row i of qrBoFangQi's edit list to the given string. The cast throws if that row is not an
 * EdListItem.
 */
package cn.obsavan.extend.studio.mk._function._bofangqi

import cn.nr19.u.view.list.list_ed.EdListItem
import kotlin.jvm.internal.Lambda

internal class QrBoFangQiGetFa12(private val qrBoFangQi: QrBoFangQi) : Lambda<Unit>(2), (String, Int) -> Unit {

	override fun invoke(t: String, i: Int) {
		val tv = qrBoFangQi.getEditView().listView.list[i] as EdListItem
		tv.value = t
	}
}
