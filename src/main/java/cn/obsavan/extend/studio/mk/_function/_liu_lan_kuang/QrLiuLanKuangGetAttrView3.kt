/*
 * Writes the boolean as "true" or "false" into row i of qrLiuLanKuang's edit list, without calling
 * re.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import kotlin.jvm.internal.Lambda

internal class QrLiuLanKuangGetAttrView3(private val qrLiuLanKuang: QrLiuLanKuang) : Lambda<Unit>(2), (Boolean, Int) -> Unit {

	override fun invoke(z: Boolean, i: Int) {
		qrLiuLanKuang.getEditView().listView.getItem(i).value = z.toString()
	}
}
