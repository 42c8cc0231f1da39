/*
 * A RecyclerView holding a plain list of FListItem entries rendered by nAdapter. addItem appends
 * without notifying. clear, removeItem and refresh post notifyDataSetChanged through App, so
 * nAdapter must be set before those run.
 */
package cn.nr19.u.view.list.f

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.flist.FListItem

open class FListView(context: Context, attributeSet: AttributeSet?) : RecyclerView(context,attributeSet) {
    var nAdapter: FListAdapter? = null
    var downX = 0f
    var nDownPositionY = 0f
    var list = ArrayList<FListItem>()
    var enableTouchSort = true

    fun addItem(item: FListItem) {
        list.add(item)
    }

    fun clear(){
        list.clear()
        App.runWithActivity {
            nAdapter!!.notifyDataSetChanged()
        }
    }

    fun removeItem(i:Int){
        // Out-of-range indices, including -1, are ignored and trigger no refresh.
        if(list.size>i&&i!=-1){
            list.removeAt(i)
            refresh()
        }
    }

    fun getItem(i: Int): ListItem? {
        return if(i>-1&&i< list.size){ list[i] } else null
    }

    fun refresh(){
        App.runOnUi {
            nAdapter!!.notifyDataSetChanged()
        }
    }

}
