/*
 * Opens the editor item at the tapped index, which must lie within editor.items.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

class PuTongLieBiaoAttrOpenOption(val editor: PuTongListEditor) : (Int) -> Unit {
    override fun invoke(it: Int) {
        editor.openItem(editor.items[it])
    }
}
