package cn.obsavan.apps.extend.mk._manban.biaoqianji

class RowCheckSet(private val owner: QrBiaoQianKuai) : (Boolean, Int) -> Unit {

    override fun invoke(checked: Boolean, position: Int) {
        // Stores the flag in the row at position as the text "true" or "false".
        owner.panel.listView.list[position].value = checked.toString()
    }
}
