package cn.obsavan.apps.extend.mk._theme.menu

import cn.obsavan.apps.extend.eon.eonobj.EONObj

internal class AddEonAction(private val page: QrMenuAttrPage, val eon: EONObj) : Function1<EONObj, Unit> {
    /**
     * The invoked argument is ignored; the eon given at construction is what updates the page
     * data.
     */
    override fun invoke(it: EONObj) {
        page.getData().update(eon)
    }
}
