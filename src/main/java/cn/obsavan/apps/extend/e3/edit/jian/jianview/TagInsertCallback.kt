package cn.obsavan.apps.extend.e3.edit.jian.jianview

import android.view.View
import cn.obsavan.apps.extend.e3.eobj.BlankItem

internal class TagInsertCallback(private val tagView: JianTagView, private val view: View) :
    (Int) -> Unit {
    /**
     * position is the index in the menu list: insert before, insert after, delete.
     */
    override fun invoke(position: Int) {
        val e = tagView.findChildIndex(view)
        when (position) {
            0 -> {
                // Inserts at e, directly before the chosen item. For example, e 2 gives index 2.
                tagView.add(e, BlankItem())
            }
            1 -> {
                tagView.add(e + 1, BlankItem())
            }
            2 -> {
                val i = tagView.childCount - 1
                tagView.removeViewAt(e)
            }
        }
    }

}
