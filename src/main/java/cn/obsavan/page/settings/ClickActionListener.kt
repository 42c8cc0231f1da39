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

    /**
     * Kinds 0 to 4 are listed; any other value resets the user-data view.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                GroupManagerSetup.showAddGroupDialog(owner as ListView, view)
            }
            1 -> {
                (owner as UDialog.TouchDismissDialog).dismiss()
            }
            2 -> {
                val d1 = owner as FvE3Help
                val codeListener = d1.codeListener
                // codeListener takes priority; codeListener2 runs only when the first is null, and
                // the message appears only when both are null.
                if (codeListener != null) {
                    codeListener(null)
                } else {
                    val codeListener2 = d1.codeListener2
                    if (codeListener2 != null) {
                        codeListener2(null)
                    } else {
                        App.echo("无操作")
                    }
                }
            }
            3 -> {
                val d1 = owner as FvExtend
                // Sort choices come from sortNames and are anchored at the clicked view's
                // position.
                DiaUtils.showChoiceStrings(ViewUtils.getX(view).toFloat(), ViewUtils.getY(view).toFloat(), SortModeSelect(d1), *(d1.sortNames.toTypedArray()))
            }
            4 -> {
                val d1 = owner as FvScriptEdit
                DiaUtils.showViewChoice(view, FvScriptEdit.ScriptImportChoice(view, d1), "文本导入", "导入文件", "网络文件")
            }
            else -> {
                // Puts the page back into its loading state: content and loading visible, icon,
                // empty and error hidden, then fades the content in.
                val d1 = owner as FvUserDataView
                d1.iconView.setImageResource(R.mipmap.x)
                d1.contentView.visibility = View.VISIBLE
                d1.loadingView.visibility = View.VISIBLE
                d1.emptyView.visibility = View.GONE
                d1.errorView.visibility = View.GONE
                d1.iconView.visibility = View.GONE
                DimenUtils.fadeIn(d1.contentView.context, d1.contentView, false)
            }
        }
    }

}
