/*
 * Makes item i the single selected row of a ListView when called with true, clearing the first
 * other selected item it finds.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.listview.ListView

class SelListListener(
  private val lv: ListView
):(Boolean, Int) -> Unit {
    override fun invoke(b: Boolean, i: Int) {
        if(!b) return;
        val it = lv.getItem(i)?:return;
        it.isSelected = true;

        // Stays 0 if no other row was selected, so the scroll then targets row 0.
        var line = 0;
        for(ii in 0 until lv.list.size){
            if(ii!=i&&lv.list[ii].isSelected){lv.list[ii].isSelected = false;line = ii;break;} //更新前
        }
        lv.post(ScrollToPositionTask(lv, kotlin.jvm.internal.Ref.IntRef().also { it.element = line }))
    }
}
