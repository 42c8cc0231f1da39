/*
 * Writes a checked state as "true" or "false" into the value of the attribute list row at that
 * index.
 */
package cn.obsavan.apps.extend.mk.data.HuanDeng

class AttrBoolChanged(private val owner: MkrHuanDeng) : (Boolean, Int) -> Unit {

    override fun invoke(checked: Boolean, index: Int) {
        val item = owner.getAttrLayout().listView.items[index]
        item.value = checked.toString()
    }

}
