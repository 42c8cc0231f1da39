/*
 * Two-argument callback that writes a Boolean, as its text form, into the edit view's list item at
 * index i.
 */
package cn.obsavan.apps.extend.mk.BoFangQi

import kotlin.jvm.internal.Lambda

internal class QrBoFangQiGetFa1Check(private val qrBoFangQi: QrBoFangQi) : Lambda<Any>(2), Function2<Any?, Any?, Any> {
  fun invoke(z: Boolean, i: Int) {
    qrBoFangQi.getEditView().listView.listItems[i].value = z.toString();
  }

  override fun invoke(p1: Any?, p2: Any?): Any {
    // Wrong argument types throw ClassCastException.
    invoke(p1 as Boolean, p2 as Int);
    return Unit;
  }

}
