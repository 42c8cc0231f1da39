package cn.obsavan.apps.extend.mk._function._bofangqi

internal class BoFangQiGetFa1Callback3(private val owner: VideoPlayerFunction) : (Boolean, Int) -> Unit {
    override fun invoke(b: Boolean, index: Int) {
        // The flag is stored as the text "true" or "false".
        owner.listCard.listView.list[index].value = b.toString()
    }
}
