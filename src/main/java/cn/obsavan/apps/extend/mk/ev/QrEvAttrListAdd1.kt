/*
 * A callable that passes the owner list's last index to nAdapter.d, which is -1 when the list is
 * empty.
 */
package cn.obsavan.apps.extend.mk.ev

class QrEvAttrListAdd1(private val owner: QrEvAttrList) : () -> Unit {
    override operator fun invoke() {
        owner.nAdapter.d(owner.list.size - 1)
    }
}
