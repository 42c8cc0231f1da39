/*
 * Reacts to the add-source menu, where only index 0 does anything: it opens a two-option chooser
 * at the same x and y, and the pick goes to AddSourceChoice.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

internal class AddSourceMenu(private val x: Float, private val y: Float,private val page: AdFilterPage) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        when(which) {
            0 ->{
                DiaUtils.showChoiceStrings(x, y, AddSourceChoice(x,y,page),
                        App.getString2(R.string.本地文件),
                        App.getString2(R.string.网络文件)) }
        }
    }

}
