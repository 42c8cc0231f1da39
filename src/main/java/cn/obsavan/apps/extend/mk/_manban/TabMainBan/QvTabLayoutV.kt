/*
 * Shows pages as a vertical list of names on the left, with one page at a time in a frame beside
 * it. items holds the pages, indexed like the list rows. setPos marks and scrolls to the row, then
 * swaps the frame's child for items[i].view. An EV page is loaded the first time it is shown, is
 * marked with state 1, and reports progress through the owning QvTabLayout's callback.
 */
package cn.obsavan.apps.extend.mk._manban.TabMainBan

import android.content.Context
import android.widget.FrameLayout
import butterknife.ButterKnife
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.mk.layout.TabMainBan.QvTabLayout
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.ivue.viewpager.PageInfo
import cn.wellalix.frame.vue.videoplayer.CallbackAdapter

class QvTabLayoutV(context: Context, val mkv: QvTabLayout) : FrameLayout(context) {

    lateinit var mTabList: ListView
    lateinit var mFrame: FrameLayout

    @JvmField
    var pos: Int = DEFAULT_POS
    val items = arrayListOf<PageInfo>()

    // 构造方法
    init {
        inflate(context,R.layout.mk_layout_tab_v_v,this)
        ButterKnife.bind(this, this)


        mTabList = findViewById<ListView>(R.id.listLeft)
        mFrame = findViewById<FrameLayout>(R.id.frameFrame)

        mTabList.setupAdapter(R.layout.mk_layout_tab_v_v_item)
        mTabList.nAdapter?.selectedColor = App.getColor(R.color.kuanlv)
        mTabList.nAdapter?.unselectedColor = App.getColor(R.color.text)
        // A tapped row shows the page at the same position (CallbackAdapter kind 2).
        mTabList.nAdapter?.setOnItemClickListener(CallbackAdapter(this, 2))

    }

    fun setPos(i:Int) {
        // Indexes outside the list's rows are dropped, so with 4 rows setPos(4) and setPos(-1) do
        // nothing.
        if(i >= mTabList.size())return
        if(i < 0)return

        // Views may only change on the UI thread, so a call from elsewhere reposts itself and
        // returns; the reposted call checks the bounds again.
        if(!DimenUtils.isMainThread()) {
            App.runInUi {
                setPos(i)
            }
            return
        }
        pos = i
        mTabList.setSelected(i)
        mTabList.scrollToPosition(i)
        // The frame holds one page: the old one is removed before the new one is added.
        mFrame.removeAllViews()
        mFrame.addView(items[i].view)

        items[i].apply {
            view.apply {
                // Showing a page is enough to load it; setting state 1 first stops a second load
                // when the page is shown again.
                if(this is EV && state != 1) {
                    state = 1
                    onLoad(mkv.pageProgressCallback)
                }
            }
        }
    }



    companion object {
        const val DEFAULT_POS = 0
    }
}
