/*
 * Opens an FvDiaMg dialog through the activity's support fragment manager, titled with the name of
 * the list item at position; when that dialog closes, it calls setupPage.onOpenPageListener if one
 * is set.
 */
package cn.obsavan.page.settings

import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.page.dia.FvDiaMg
import cn.nr19.u.view.list.list_ed.EdListView

class SetupItemDialogAction(
    private val listView: EdListView,
    private val position: Int,
    private val setupPage: SetupPage
) : ((ActivityContext) -> Unit) {
    override fun invoke(activity: ActivityContext) {

        val dia = FvDiaMg.create(
            listView.getItem(position).name,
            null
        ).apply {

                onCloseListener = { setupPage.onOpenPageListener?.invoke() }

        }

        dia.show(activity.supportFragmentManager,null)

    }
}
