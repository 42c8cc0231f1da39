/*
 * Applies the EONObject captured at construction to the page's data config and ignores the
 * argument passed to invoke.
 */
package cn.obsavan.apps.extend.mk._theme.menu

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

internal class AddEonAction(private val page: QrMenu, val eon: EONObject) : Function1<EONObject, Unit> {
    override fun invoke(it: EONObject) {
        page.getData().applyConfig(eon)
    }
}
