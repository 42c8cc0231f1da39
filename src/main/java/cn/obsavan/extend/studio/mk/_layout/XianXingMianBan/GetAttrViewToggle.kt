/*
 * Toggle callback that stores the switch state as the string "true" or "false" in the layout
 * editor item at index i.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

internal class GetAttrViewToggle(private val owner: QrXianXingMianBan) : (Boolean, Int) -> Unit {
    override fun invoke(z: Boolean, i: Int) {
        owner.layoutEditor().listView.getItem(i).value = "$z"
    }
}
