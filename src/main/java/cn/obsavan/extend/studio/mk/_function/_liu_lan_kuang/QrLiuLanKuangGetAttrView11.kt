/*
 * Acts on an integer choice for one edit-list row. Choice 0 opens a text input prefilled with the
 * row's value. Choice 1 shows contextPopup at the list's downX and the row view's y. Any other
 * value does nothing.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Lambda

internal class QrLiuLanKuangGetAttrView11(
	private val item: EdListItem,
	private val qrLiuLanKuang: QrLiuLanKuang,
	private val view: View,
	private val position: Int
) : Lambda<Unit>(1), (Int) -> Unit {

	override fun invoke(it: Int) {
		when(it){
			0->{
				DiaUtils.showInputWithText(
					App.getString(R.string.自定义),
					"",
					item.value,
					QrLiuLanKuangGetAttrView111(item, qrLiuLanKuang, position)
				)
			}
			1->{
				qrLiuLanKuang.contextPopup.show(qrLiuLanKuang.getEditView().listView.downX, view.y, "",
					QrLiuLanKuangGetAttrView112(item, qrLiuLanKuang, position))
			}
		}
	}
}
