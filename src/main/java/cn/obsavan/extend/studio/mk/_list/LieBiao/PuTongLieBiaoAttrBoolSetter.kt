/*
 * Stores a checkbox result as the text "true" or "false" on the attribute row at index i.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

class PuTongLieBiaoAttrBoolSetter(private val editor: PuTongListEditor): (Boolean, Int) -> Unit {
    override fun invoke(ok: Boolean, i: Int) {
        val e = editor.attrPanel().listView.getItemAt(i)
        e.setValue(ok.toString())
    }
}
