/*
 * Shows a RecyclerView of PageItem rows whose selected flags can be flipped. bindAdapter installs
 * a linear layout manager and the GroupAdapter, and sends item clicks through ClickRouter. The
 * static toggleItemSelected inverts one entry of the view's own list, then hands the redraw to
 * App.runWhenReady.
 */
package cn.obsavan.page.settings

import cn.obsavan.toolutils.listview.ListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.list.ClickRouter
import cn.obsavan.apps.App
import cn.obsavan.toolutils.manager.ILinearLayoutManager

class CheckableRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, null) {
    var downX = 0f
    var downY = 0f
    val list = ArrayList<PageItem>()

    var itemAdapter: GroupAdapter?=null
    init {
        addOnItemTouchListener(RecyclerTouchListener(this))

        // 关闭条目变更动画
        (itemAnimator as? SimpleItemAnimator)?.apply {
            // With change animations off, a row whose selected flag flips is rebound in place
            // instead of cross-faded.
            supportsChangeAnimations = false
        }

        overScrollMode = OVER_SCROLL_NEVER
    }

    fun bindAdapter(adapter1: GroupAdapter){
        layoutManager = ILinearLayoutManager(context)
        super.setAdapter(adapter1)
        itemAdapter=adapter1
        adapter1.onItemClickListener=ClickRouter(this, 7)
    }

    companion object{
        @JvmStatic
        fun toggleItemSelected(recycler: CheckableRecyclerView, adapter: ListAdapter?, view: View?, item: Int) {
            val list = recycler.list
            // item indexes this view's list directly, so an out-of-range position throws. Two
            // calls in a row restore the original flag.
            list[item].selected = !list[item].selected
            // The row update is not done here but is queued through App.runWhenReady with the
            // recycler and position.
            App.runWhenReady(HomeListItemChanged(recycler,item))
        }
    }


}
