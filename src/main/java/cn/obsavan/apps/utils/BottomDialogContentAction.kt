/*
 * A no-argument callback that, when run, sets the stored view as the stored bottom dialog's
 * content.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.page.ivue.BottomDialogFragment

/**
 * 底部对话框内容动作
 *
 * 设置对话框内容视图
 */
internal class BottomDialogContentAction(
    private val dialogObj: BottomDialogFragment,
    private val view: View
) : () -> Unit {
    override fun invoke() {
        dialogObj.setContent(view)
    }
}
