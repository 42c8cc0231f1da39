/*
 * Maps a selected index to its entry in owner.items and passes it on.
 */
package cn.obsavan.apps.extend.mk.data.LieBiao

class QrPuTongLieBiaoAttrSelectCallback(
        private val owner: QrPuTongLieBiao) : (Int) -> Unit {

    override fun invoke(i: Int) {

        owner.onItemSelected(owner.items[i])
    }
}
