/*
 * Forwards a long press on the search box to the layout with the Int index kept under R.id.TAG,
 * and returns true to consume it.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import android.view.View
import com.tugoubutu.liulanqi.R

class SearchLongClickListener (val layout: QrNavLayout, val searchView: QvNavSearch) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val index = searchView.getTag(R.id.TAG) as Int
        layout.onItemLongClick(view, index)
        return true
    }
}
