/*
 * Stores a check change in the owner's list card as the text "true" or "false" in the row at
 * index.
 */
package cn.obsavan.apps.extend.mk._function._bofangqi

internal class ListCardCheckSet(private val owner: VideoPlayerFunction) : (Boolean, Int) -> Unit {
    override fun invoke(checked: Boolean, index: Int) {
        owner.listCard.listView.list[index].value = checked.toString()
    }
}
