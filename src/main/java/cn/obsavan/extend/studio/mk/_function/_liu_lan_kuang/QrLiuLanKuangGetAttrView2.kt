/*
 * Sets row i of qrLiuLanKuang's edit list to the given string. The cast throws if that row is not
 * an EdListItem.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import cn.nr19.u.view.list.list_ed.EdListItem
import kotlin.jvm.internal.Lambda

internal class QrLiuLanKuangGetAttrView2(private val qrLiuLanKuang: QrLiuLanKuang) : Lambda<Unit>(2), (String, Int) -> Unit {

	override fun invoke(t: String, i: Int) {
		val tv = qrLiuLanKuang.getEditView().listView.list[i] as EdListItem
		tv.value = t
	}
}
