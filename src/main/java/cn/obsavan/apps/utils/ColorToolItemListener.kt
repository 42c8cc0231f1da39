/*
 * Handles clicks on list items: position 1 dispatches a ShowColorTools action carrying the shared
 * color value and a ColorPickCallback, while any other position moves edit focus to that item.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.toolutils.listview.ListAdapter
import kotlin.jvm.internal.Ref

class ColorToolItemListener(
    private val colorValueRef: Ref.IntRef,
    private val listView: EdListView,
    private val cardView: CardView,
    private val textView: TextView
) : ListAdapter.ItemClickListener {
    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        if (position == 1) {
            // Read at click time, so the picker opens with the latest color stored in the shared
            // ref.
            val safeColor = colorValueRef.element
            App.dispatch(
                ShowColorTools(
                    safeColor, 
                    false, 
                    ColorPickCallback(listView, position, colorValueRef, cardView, textView)
                )
            )
        } else {
            listView.focusItemEdit(position)
        }
    }
}
