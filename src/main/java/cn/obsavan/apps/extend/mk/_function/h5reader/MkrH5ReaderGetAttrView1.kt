package cn.obsavan.apps.extend.mk._function.h5reader

import cn.obsavan.apps.extend.eon.eonobj.EONObj

/**
 * Invoking this ignores its EONObj argument and has no effect.
 */
internal object MkrH5ReaderGetAttrView1 : (EONObj) -> Unit {
    override fun invoke(it: EONObj) {
    }
}
