/*
 * Forwards a nav button's long press to the layout with the Int index kept in its R.id.TAG tag.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import android.view.View
import com.tugoubutu.liulanqi.R

class BtnLongClickListener (val layout: QrNavLayout, val button: QvNavBtn) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {

        val index = button.getTag(R.id.TAG) as Int
        layout.onItemLongClick(view, index)
        return true
    }

}
