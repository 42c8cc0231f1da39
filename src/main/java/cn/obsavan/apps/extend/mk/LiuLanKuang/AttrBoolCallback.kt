/*
 * Stores a boolean at the given index of the attribute list as the string "true" or "false".
 */
package cn.obsavan.apps.extend.mk.LiuLanKuang

internal class AttrBoolCallback constructor(private val  outer: QrLiuLanKuang) : (Boolean, Int) -> Unit {
    override fun invoke(boolean: Boolean, i: Int) {
        outer.attrPage.listView.itemList[i].value = boolean.toString()
    }

}
