/*
 * Works like the AppCompatActivity variant but takes an ActivityContext, whose support fragment
 * manager shows the dialog under an empty tag.
 */
package cn.obsavan.apps.utils

import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.page.ivue.BottomDialogFragment

/**
 * 底部对话框显示处理器(备用)
 *
 * 提供另一种方式显示底部对话框
 */
internal class BottomDialogShowHandlerAlt(
    private val dialogObj: BottomDialogFragment
) : (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        dialogObj.show(ctx.supportFragmentManager, "")
    }
}
