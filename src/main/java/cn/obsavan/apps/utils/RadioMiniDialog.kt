/*
 * Shows a small single-choice list inside a rounded card, placed at a given touch point. A tap
 * reports the item position to the listener and closes the dialog. An optional long-press listener
 * reports the position in the same way.
 */
package cn.obsavan.apps.utils

import android.view.ViewGroup
import cn.obsavan.toolutils.listview.ListAdapter
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import com.google.android.material.card.MaterialCardView
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity

/**
 * 迷你单选弹窗
 **/

class RadioMiniDialog(
    private val list : List<ListItem>,
    private val style: Int,
    private val onLongClickListener: ((Int) -> Unit)?,
    private val width: Int,
    private val downX : Float,
    private val downY: Float,
    private val listener: (Int) -> Unit
) : (AppCompatActivity) -> Unit {
    override fun invoke(aty: AppCompatActivity) {
        val dialog = UDialog(aty)
        val nv  = ListView(aty, null)
        nv.setBackgroundColor(App.getColor(R.color.back))

        // The o_t row layout is used when style is 1 or when the first item's name contains ">".
        // Otherwise, or when the list is empty, the centred name layout is used. For example, with
        // style 0 and a first name of "A > B", o_t is chosen.
        val res = if (list.isNotEmpty()){
            if (style == 1){
                R.layout.o_t
            }else{
                if ((list[0].name ?: "").contains(">")){
                    R.layout.o_t
                }else{
                    R.layout.item_name_center
                }
            }
        }else{
            R.layout.item_name_center
        }
        nv.setupAdapter(res)
        nv.set(list)

        // The position is reported before the dialog is dismissed.
        nv.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, _, position ->
            listener.invoke(position)
            dialog.dismissDialog()
        }

        // The long-press handler is only attached when a listener was passed.
        if (onLongClickListener != null){
            nv.nAdapter?.onItemLongClickListener = ListAdapter.ItemLongClickListener { _, _, position ->
                onLongClickListener.invoke(position)
                dialog.dismissDialog()
                false
            }
        }

        val card = MaterialCardView(aty)
        card.radius = 15F
        card.addView(nv)

        // The width is given in dp and converted to pixels, the height wraps its content, and the
        // card is placed at downX and downY.
        dialog.showAtPosition(card, DimenUtils.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT, downX, downY)
    }
}
