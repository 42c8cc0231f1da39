/*
 * Runs one of six click actions chosen by the integer kind given at construction, casting owner to
 * the page type that action needs. A kind that does not match its owner's type throws
 * ClassCastException only when the click happens. Kinds 0 to 4 each have their own branch, and
 * every other value falls through to resetting the user-data page.
 */
package cn.obsavan.page.settings

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.fv.GroupManagerSetup
import cn.obsavan.page.fv.SortModeSelect

/**
 * Click handlers shared by several pages; [kind] selects which handler runs.
 */
class ClickActionListener(
    val owner: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                GroupManagerSetup.showAddGroupDialog(owner as ListView, view)
            }
            1 -> {
                (owner as UDialog.TouchDismissDialog).dismiss()
            }
            2 -> {
                // codeListener takes priority. codeListener2 runs only when the first is null, and
                // a message is echoed only when both are null. Whichever runs receives null.
                val helpPage = owner as FvE3Help
                val codeListener = helpPage.codeListener
                if (codeListener != null) {
                    codeListener(null)
                } else {
                    val codeListener2 = helpPage.codeListener2
                    if (codeListener2 != null) {
                        codeListener2(null)
                    } else {
                        App.echo("无操作")
                    }
                }
            }
            3 -> {
                val extendPage = owner as FvExtend
                // The choice list opens at the clicked view's coordinates from ViewUtils. The list
                // shows the page's sortNames, spread as varargs, and SortModeSelect handles the
                // pick.
                DiaUtils.showChoiceStrings(ViewUtils.getX(view).toFloat(), ViewUtils.getY(view).toFloat(), SortModeSelect(extendPage), *(extendPage.sortNames.toTypedArray()))
            }
            4 -> {
                val scriptEditPage = owner as FvScriptEdit
                // ScriptImportChoice receives the clicked view and the page, and handles whichever
                // of the three import labels is chosen.
                DiaUtils.showViewChoice(view, FvScriptEdit.ScriptImportChoice(view, scriptEditPage), "文本导入", "导入文件", "网络文件")
            }
            else -> {
                val userDataPage = owner as FvUserDataView
                // The icon image is set here even though the icon is hidden a few lines below.
                userDataPage.iconView.setImageResource(R.mipmap.x)
                // This puts the page into its loading state: content and loading are shown, while
                // empty, error and icon are hidden, before content fades in.
                userDataPage.contentView.visibility = View.VISIBLE
                userDataPage.loadingView.visibility = View.VISIBLE
                userDataPage.emptyView.visibility = View.GONE
                userDataPage.errorView.visibility = View.GONE
                userDataPage.iconView.visibility = View.GONE
                DimenUtils.fadeIn(userDataPage.contentView.context, userDataPage.contentView, false)
            }
        }
    }

}
