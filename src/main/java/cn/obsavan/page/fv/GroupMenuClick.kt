/*
 * Handles the three entries of a group menu. Choice 0 asks for a title and passes it to
 * CreateGroupInput, 1 shows the group manager dialog and 2 opens the batch settings page for this
 * group; any other index does nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*
import cn.obsavan.page.settings.GroupManagerDialog

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

class GroupMenuClick(val extend:FvExtend,
                     val view: View,
                     val item:PageItem): (Int) -> Unit {

    override fun invoke(it: Int) {
        when(it){
            0 -> {
                DiaUtils.showInputWithText(App.getString2(R.string.创建扩展) ,
                    App.getString2(R.string.标题),
                    "",
                    CreateGroupInput(item,extend)
                )
            }
            1 -> {
                App.runOnActivity(
                    GroupManagerDialog(extend.groupList!!.downX,
                        view.getY(),
                        extend)
                )
            }
            2 -> {
                extend.openPage("m:set-extend-batch?group="+item.pageId)
            }
        }
    }
}
