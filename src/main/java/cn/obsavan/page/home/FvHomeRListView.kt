/*
 * A vertical RecyclerView that owns an ArrayList of HomeItem and shares it with a HomeAdapter, so
 * the list is the adapter's data. addItem and insertItem change the list without any adapter call.
 * removeItem changes the list and refreshes the adapter inside a UI-thread block. updateText sets
 * a row's TextView on the UI thread and stores the text in the list.
 */
package cn.obsavan.page.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.utils.ILinearLayoutManager
import com.tugoubutu.liulanqi.R

class FvHomeRListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs){


    val list = ArrayList<HomeItem>()

    val adapter = HomeAdapter(list)

    /**
     * Zero change duration and disabled change animations redraw a changed row in place, without a
     * crossfade.
     */
    init {
        (itemAnimator?.apply { changeDuration = 0 } as? SimpleItemAnimator)?.apply {
            supportsChangeAnimations = false// 禁用change动画
        }

        setAdapter(adapter)
        adapter.bindToRecyclerView(this)
        ILinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
            layoutManager = this
        }

        overScrollMode = View.OVER_SCROLL_NEVER
    }

    fun updateText(p:Int, text: String){
        App.Companion.runOnUi {
            // Only a row that is currently bound returns a view here; otherwise only the stored
            // value changes.
            adapter.getViewByPosition(p, R.id.seekValue)?.let{
                (it as? TextView)?.text = text
            }
        }
        // This runs on the caller's thread, so a row bound later reads the new text; a p outside
        // the list throws here.
        list[p].value = text
    }

    fun insertItem(p:Int, item: HomeItem){
        list.add(p, item)
    }

    fun addItem(item: HomeItem){
        this.list.add(item)
    }

    fun notifyAllInserted(){
        App.Companion.runOnUi {
            adapter.a.d(0,list.size)
        }
    }

    /**
     * The removal and the full refresh run in the same UI block, so the list and adapter change
     * together.
     */
    fun removeItem(i:Int){
        App.Companion.runOnUi {
            list.removeAt(i)
            adapter.notifyDataSetChanged()
        }
    }


}
