/*
 * Shows vertical tabs: a list of titles with a frame beside it that holds one page at a time.
 * QvTabLayout.addTab fills items and the list rows together, and setPos uses the same index for
 * both. Tapping a row calls setPos. setPos places the page in the frame and loads it, passing the
 * owner's pageProgressCallback, the first time the page is shown.
 */
package cn.obsavan.apps.extend.mk.layout.TabMainBan

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import butterknife.ButterKnife

import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DpUtils
import com.tugoubutu.liulanqi.R

import cn.obsavan.apps.extend.widgets.EV

import pager.PageItem

class QvTabLayoutV(context: Context,val mkv: QvTabLayout): FrameLayout(context) {
    lateinit var mTabList: ListView
    lateinit var mFrame: FrameLayout
    /**
     * Index i here must match list row i, because setPos checks bounds only against the list.
     */
    val items = ArrayList<PageItem>()
    var pos = defaultPos
    init {
        View.inflate(context, R.layout.mk_layout_tab_v_v, this)
        ButterKnife.bind(this,this)
        mTabList = findViewById<ListView>(R.id.listLeft)
        mFrame = findViewById<FrameLayout>(R.id.frameFrame)

        mTabList.initList(R.layout.mk_layout_tab_v_v_item)
        mTabList.nAdapter?.selectColor = App.getColor(R.color.kuanlv)
        mTabList.nAdapter?.textColor= App.getColor(R.color.text)
        mTabList.nAdapter?.onItemClick = {
                p, _ -> setPos(p)
        }
    }

    fun setPos(pos: Int) {
        // Positions outside the list are ignored; with 3 rows, setPos(3) or setPos(-1) does
        // nothing, and so does setPos(0) on an empty list.
        if (mTabList.itemCount() > pos && pos >= 0) {
            if (!DpUtils.isUiThread()) {
                // The call re-runs on the UI thread, where the bounds are checked again.
                App.runOnUi { setPos(pos) }
                return
            }
            this.pos = pos
            mTabList.setSelected(pos)
            mTabList.scrollToPosition(pos)
            mFrame.removeAllViews()
            mFrame.addView(items[pos].view)
            val item=items[pos]
            val view = item.view
            if (view is EV &&
                item.loadState != 1){
                // A loadState of 1 marks the page as loaded, so returning to the tab later does
                // not load it again.
                item.loadState=1
                view.load(mkv.pageProgressCallback)
            }
        }
    }

    companion object {
        const val defaultPos = 0
    }
}
