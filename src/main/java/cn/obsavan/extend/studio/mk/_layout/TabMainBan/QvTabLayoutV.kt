/*
 * Shows tab titles in a side list and the selected page's view in a single frame. Clicking a row
 * calls setPos. setPos highlights and scrolls to the row, then swaps the frame's only child for
 * that page's view. It also loads a JianView page once and marks it with state 1.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import android.content.Context
import android.widget.FrameLayout

import butterknife.ButterKnife

import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DpUtils
import cn.nr19.jian_view.JianView

import com.chad.library.adapter.base.listener.OnItemClickListener

import com.tugoubutu.liulanqi.R

import tabpager.TabPagerItem

/**
 * 标签样式 侧边依次排开
 */
class QvTabLayoutV(context: Context,
                   val mkv: QvTabLayout
):FrameLayout(context) {
    /**
     * Pages are looked up by the same index as the list rows, so the two must stay in the same
     * order.
     */
    private val items=ArrayList<TabPagerItem>()

    /**
     * Selected index; it starts at INDEX_NONE, which is 0, the first row.
     */
    private var pos = INDEX_NONE

    lateinit var mTabList: ListView
    lateinit var mFrame: FrameLayout
    init {
        inflate(context, R.layout.mk_layout_tab_v_v, this)
        ButterKnife.bind(this,this)
        mTabList = findViewById(R.id.listLeft)
        mFrame = findViewById(R.id.frameFrame)

        mTabList.initAdapter(R.layout.mk_layout_tab_v_v_item)

        mTabList.nAdapter?.selectedColor = App.getColor(R.color.kuanlv)
        mTabList.nAdapter?.textColor = App.getColor(R.color.text)
        mTabList.nAdapter?.i = OnItemClickListener { _, _, position -> setPos(position) }
    }

    /**
     * Forwards the lazy-load flag to each page view that is an MKV; other views are skipped.
     */
    suspend fun onInit(lazyLoad:Boolean) {
        items.forEach {
            val view=it.view
            if(view is MKV) {
                view.onInit(lazyLoad)
            }
        }
    }

    fun setPos(int: Int){
        // Out-of-range indexes are ignored, and the bound comes from the list's rows.
        if(mTabList.list.size <= int || int < 0) {
            return
        }
        // views may only be touched on the main thread
        if(!DpUtils.isMainThread()) {
            // The call repeats on the main thread with the same index, so the bounds check runs
            // again there.
            App.runOnMainThread {
                setPos(int)
            }
            return
        }
        pos = int
        mTabList.setSelected(int)
        mTabList.scrollToPosition(pos)

        // Only the selected page's view stays attached. The other views are removed but kept in
        // items, so their loaded state survives switching.
        mFrame.removeAllViews()
        mFrame.addView(items[pos].view)
        val item=items[int]
        val view=item.view
        if(view is JianView&&item.state!=1) {
            item.state=1
            view.onLoad(mkv.pageProgressCallback)
        }
    }

    companion object {
        const val INDEX_NONE = 0
    }

}
