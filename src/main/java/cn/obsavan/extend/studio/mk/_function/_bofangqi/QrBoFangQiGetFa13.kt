/*
 * Writes the boolean as "true" or "false" into row i of qrBoFangQi's edit list, without calling re
 * on the list.
 */
package cn.obsavan.extend.studio.mk._function._bofangqi

import kotlin.jvm.internal.Lambda

internal class QrBoFangQiGetFa13(private val qrBoFangQi: QrBoFangQi) : Lambda<Unit>(2), (Boolean, Int) -> Unit {

	override fun invoke(z: Boolean, i: Int) {
		qrBoFangQi.getEditView().listView.getItem(i).value = z.toString()
	}
}
