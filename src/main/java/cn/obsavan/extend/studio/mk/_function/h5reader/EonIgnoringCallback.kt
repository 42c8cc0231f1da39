/*
 * Stateless function object that accepts an EON and ignores it.
 */
package cn.obsavan.extend.studio.mk._function.h5reader

import cn.nr19.jian.`object`.EON

internal object EonIgnoringCallback : (EON) -> Unit {
    override fun invoke(p: EON) {
    }
}
