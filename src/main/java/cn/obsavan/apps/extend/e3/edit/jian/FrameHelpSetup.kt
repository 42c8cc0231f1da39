package cn.obsavan.apps.extend.e3.edit.jian

import cn.obsavan.apps.App
import cn.obsavan.page.fv.FvE3Help
import cn.obsavan.page.ivue.PopupDialog
import com.tugoubutu.liulanqi.R

internal class FrameHelpSetup(
    val helpView: FvE3Help,
    val frame: KrJianObjSelDialogUtils.Frame
): Function1<PopupDialog, Unit> {
    override fun invoke(p1: PopupDialog) {
        val dialog = p1
        helpView.apply {
            name = App.app.getResString(R.string.功能)
            listView.adapater.isOpenDir = false
            listView.refresh()
            // The result callback closes this dialog, so it must be given this same handle.
            onClose=FrameHelpResultCallback(dialog, frame)
            iconView.setImageResource(R.mipmap.x)
            // Cleared so that load() starts from an empty list.
            dataList.clear()
            load()
        }

    }
}
