/*
 * Shows or hides the MenuView child at pos; the ActivityContext argument is ignored. GONE makes
 * the child take no space in the row, and VISIBLE restores it.
 */
package cn.obsavan.page.ivue

import cn.obsavan.ativitity.ActivityContext
import android.view.View

internal class MenuItemHideAction(val hide: Boolean, val menu: MenuView, val pos: Int) : (ActivityContext) -> Unit {
    override operator fun invoke(it: ActivityContext) {
        if(hide) {
            menu.getChildAt(pos).visibility = View.GONE
        }else{
            menu.getChildAt(pos).visibility = View.VISIBLE
        }
    }

}
