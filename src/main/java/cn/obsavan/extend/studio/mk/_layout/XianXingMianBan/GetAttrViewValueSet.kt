/*
 * Text-entry callback that writes the entered string as the value of the layout editor item at
 * index i, without redrawing the row.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

internal class GetAttrViewValueSet(private val owner: QrXianXingMianBan) : (String, Int) -> Unit {
    override fun invoke(t: String, i: Int) {
        owner.layoutEditor().listView.list[i].value = t
    }
}
