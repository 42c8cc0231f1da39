/*
 * Two-argument callback that sets the edit view's list entry at index i, cast to EdListItem, to
 * the given string.
 */
package cn.obsavan.apps.extend.mk.BoFangQi

import cn.nr19.u.view.list.list_ed.EdListItem
import kotlin.jvm.internal.Lambda

internal class QrBoFangQiGetFa1Text(private val qrBoFangQi: QrBoFangQi) : Lambda<Any>(2), Function2<Any?, Any?, Any> {
  override fun invoke(p1: Any?, p2: Any?): Any {
    // Wrong argument types throw ClassCastException.
    invoke(p1 as String, p2 as Int);
    return Unit;
  }

  fun invoke(t: String, i: Int) {
    (qrBoFangQi.getEditView().listView.list.get(i) as EdListItem).setValue(t);
  }

}
