/*
 * Shows the stored bottom dialog through the given activity's support fragment manager, with an
 * empty string as the fragment tag.
 */
package cn.obsavan.apps.utils

import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.page.ivue.BottomDialogFragment

/**
 * 底部对话框显示处理器
 *
 * 提供显示底部对话框的功能
 */
internal class BottomDialogShowHandler(
    private val dialogObj: BottomDialogFragment
) : (AppCompatActivity) -> Unit {
    override fun invoke(ctx: AppCompatActivity) {
        dialogObj.show(ctx.supportFragmentManager, "")
    }
}
