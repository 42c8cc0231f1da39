/*
 * Looks up the picked index in owner.items and passes that entry to onItemSelected.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

class PuTongLieBiaoPickCallback(
    private val owner: PuTongLieBiaoAttr
) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        owner.onItemSelected(owner.items[which])
    }
}
