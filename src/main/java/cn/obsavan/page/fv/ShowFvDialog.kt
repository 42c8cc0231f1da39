/*
 * Opens an FvDiaMg dialog for the row at the given position, keyed by that row's name. Its close
 * listener is set to OpenPageCallback before the dialog is shown through the activity's fragment
 * manager.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.page.dia.FvDiaMg

class ShowFvDialog( private val page: UiSettingsPage, private val position: Int) : (cn.obsavan.ativitity.ActivityContext)->Unit{
    override fun invoke(it: cn.obsavan.ativitity.ActivityContext) {
        FvDiaMg.create(page.listView.getItem(position).name,null).apply {

            onCloseListener = OpenPageCallback(page)
        }.show(it.supportFragmentManager,null)
    }
}
