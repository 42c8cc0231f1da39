package cn.obsavan.apps.extend.mk._manban.biaoqianji

class QrBiaoQianKuaiGetAttrViewLambda3(private val owner: QrBiaoQianKuai) : (Boolean, Int) -> Unit {

    override fun invoke(z: Boolean, i: Int) {
        // Stores the flag in row i as the text "true" or "false".
        owner.panel.listView.list[i].value = z.toString()
    }
}
