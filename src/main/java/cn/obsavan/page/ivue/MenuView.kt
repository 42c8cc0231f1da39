/*
 * A horizontal row of equal-width menu entries, each inflated from layoutInt and filled from a
 * ListItem. add stores the item in list right away but posts the view creation through
 * App.runOnUi. Because of this, list indexes match child indexes only while children are added
 * through add alone. refresh rebinds one child from list, and a click reports the child's index
 * through onItemClickListener.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

class MenuView constructor(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs){
    init {
        orientation = HORIZONTAL
    }

    /**
     * Changing this only affects items added afterwards.
     */
    var layoutInt = R.layout.fv_userdata_menu_item
    val list = ArrayList<ListItem>()
    var onItemClickListener: ((View, Int) -> Unit)? = null

    fun add(item: ListItem){
        list.add(item)

        App.runOnUi {
            val iView = View.inflate(context, layoutInt, null)

            bindItem(iView, item)

            // Read inside the posted block just before addView, so it equals the new child's
            // index. For example, with two children already present, the third gets pos 2.
            val pos = childCount
            iView.setOnClickListener {
                onItemClickListener?.invoke(it, pos)
            }
            addView(iView)
            // Weight 1 with width 0 splits the row's width evenly among all children.
            iView.layoutParams.let { it as LayoutParams }.weight = 1f
            iView.layoutParams.let { it as LayoutParams }.apply {
                width = 0
            }

        }
    }

    fun refresh(pos: Int){
        App.runOnUi {
            bindItem(getChildAt(pos),list[pos])

        }

    }

    fun bindItem(view: View, item: ListItem){
        val img = view.findViewById<View>(R.id.img)
        if(img is ImageView){
            // A nonzero imgId takes priority over img. Zero color fields leave the default tint or
            // text color unchanged.
            if(item.imgId != 0){
                img.setImageResource(item.imgId)
            }else{
                Widget.loadImage(img.context, img, item.img, true)
            }
            if(item.imgColor != 0){
                ViewUtils.tint(img, item.imgColor)
            }
        }
        val name = view.findViewById<View>(R.id.name)
        if(name is TextView){
            name.text = item.name
            if(item.nameColor != 0){
                name.setTextColor(item.nameColor)
            }
        }
    }

}
