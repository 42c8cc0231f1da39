/*
 * Receives the string from contextPopup in QrLiuLanKuangGetAttrView11, stores it as the row's
 * value, then calls re on that position.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import cn.nr19.u.view.list.list_ed.EdListItem
import kotlin.jvm.internal.Lambda

internal class QrLiuLanKuangGetAttrView112(
	private val item: EdListItem,
	private val qrLiuLanKuang: QrLiuLanKuang,
	private val position: Int
) : Lambda<Unit>(1), (String) -> Unit {

	override fun invoke(it: String) {
		item.value = it
		qrLiuLanKuang.getEditView().listView.re(position)
	}
}
