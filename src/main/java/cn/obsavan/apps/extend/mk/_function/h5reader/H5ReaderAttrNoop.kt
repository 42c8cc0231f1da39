package cn.obsavan.apps.extend.mk._function.h5reader

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

/**
 * Invoking this ignores its EONObject argument and has no effect.
 */
internal object H5ReaderAttrNoop : (EONObject) -> Unit {
    override fun invoke(obj: EONObject) {
    }
}
