/*
 * Handles the pick from the local-or-network source chooser: index 0 opens a txt file picker whose
 * path goes to LocalFileNameInput, and index 1 opens an address input that goes to RuleUrlInput,
 * both bound to the same page.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import com.tugoubutu.liulanqi.R

internal class AddSourceChoice(val x : Float,val y : Float,private val page: AdFilterPage) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        when(which) {
            0 -> Widget.showFileSelectDialog(x,y,"",LocalFileNameInput(page),"txt")
            1 -> {
                val app = App
                DiaUtils.showInputSimple(app.getString2(R.string.安装规则),app.getString2(R.string.地址),RuleUrlInput(page))
            }
        }
    }
}
