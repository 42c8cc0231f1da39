/*
 * A no-argument callback that sets the stored view as the bottom dialog's content and only then
 * passes that same dialog to the completion callback, so the callback sees it already filled.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.page.ivue.BottomDialogFragment

/**
 * 底部对话框设置动作
 *
 * 设置对话框内容并调用完成回调
 */
internal class BottomDialogSetupAction(
    private val dialogObj: BottomDialogFragment,
    private val view: View,
    private val createCompleteCallback: (BottomDialogFragment) -> Unit
) : () -> Unit {
    override fun invoke() {
        dialogObj.setContent(view)
        dialogObj.let { createCompleteCallback.invoke(it) }
    }
}
