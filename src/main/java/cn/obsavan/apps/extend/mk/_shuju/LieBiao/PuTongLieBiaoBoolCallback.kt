/*
 * Stores a checkbox change in the row at position as the boolean's string form.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

class PuTongLieBiaoBoolCallback(
    private val owner: PuTongLieBiaoAttr
) : Function2<Boolean, Int, Unit> {
    override fun invoke(p1:Boolean, position:Int) {
        owner.getAttr().listView.itemList[position].value = p1.toString()
    }
}
