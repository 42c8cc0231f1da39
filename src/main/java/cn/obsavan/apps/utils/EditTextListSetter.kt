/*
 * Stores text as the value of the list entry at position and shows the same text in ttImg.
 */
package cn.obsavan.apps.utils

import android.widget.TextView
import cn.nr19.u.view.list.list_ed.EdListView

class EditTextListSetter(private val listView:EdListView,
                              private val ttImg:TextView)
    :(String, Int) -> Unit {
    override fun invoke(text:String,position: Int){
        listView.list[position].value=text
        ttImg.text=text
    }
}
