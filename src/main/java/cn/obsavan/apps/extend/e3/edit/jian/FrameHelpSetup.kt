/*
 * Sets up the help view once the bottom dialog shows. It titles the view, resets its list and
 * wires a FrameHelpResultCallback, so a chosen function reaches the frame.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import cn.obsavan.apps.App
import cn.obsavan.page.ivue.BottomDialogFragment
import cn.obsavan.page.settings.FvE3Help
import com.tugoubutu.liulanqi.R

internal class FrameHelpSetup(
    val helpView: FvE3Help,
    val frame: KrJianObjSelDialogUtils.Frame
): Function1<BottomDialogFragment, Unit> {
    override fun invoke(dialog: BottomDialogFragment) {
        helpView.apply {
            setName(App.app.getResString(R.string.功能))
            listContent.re()
            // This is the same dialog the callback dismisses when a function is chosen.
            codeListener2 = FrameHelpResultCallback(dialog, this@FrameHelpSetup.frame)
            btnMore.setImageResource(R.mipmap.x)
            refresh()
        }

    }
}
