/*
 * When a row is checked, marks it selected and clears the first other selected row. It then posts
 * a ScrollToPositionTask with that row's index; the index stays 0 if no other row was selected.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.listview.ListView
import kotlin.jvm.internal.Ref

class UaSetupCheckListener(private val lv: ListView) : (Boolean, Int) -> Unit {
    override fun invoke(isChecked: Boolean, position: Int) {
        if (!isChecked) return
        lv.getItem(position)?.run {
            isSelected = true
            val tmp = Ref.IntRef()
            for (i in 0 until lv.list.size) {
                if (i != position && lv.list[i].isSelected) {
                    lv.list[i].isSelected = false
                    tmp.element = i
                    break
                }
            }
            lv.post(ScrollToPositionTask(lv, tmp))
        }
    }
}
