/*
 * A callable that passes the position fixed at construction to the owner's nAdapter.d.
 */
package cn.obsavan.apps.extend.mk.ev

class QrEvAttrListRe1(private val owner: QrEvAttrList, private val pos: Int) : () -> Unit {
    override operator fun invoke() {
        owner.nAdapter.d(pos)
    }
}
