/*
 * Hosts a horizontal tab strip above a swipeable pager, both inflated from one layout, with mTab
 * bound to the pager through setViewPager. Pages live in the adapter's page list. When a page is
 * selected and canLoad is true, an EV page whose state isn't 1 is marked 1 and loaded once,
 * reporting through the owning QvTabLayout's progress callback. cutItemIndex tracks the shown
 * page, so a selection of the index already current does nothing.
 */
package cn.obsavan.apps.extend.mk._manban.TabMainBan

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.mk.layout.TabMainBan.QvTabLayout
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.page.ivue.slidingtab.SlidingTabLayout
import cn.obsavan.page.ivue.viewpager.MViewPager
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.ivue.viewpager.PageAdapter

@SuppressLint("ViewConstructor")
class QvTabLayoutH(context: Context, val mkv: QvTabLayout) : FrameLayout(context) {
    lateinit var mPager: MViewPager
    lateinit var mTab: SlidingTabLayout

    /**
     * Gate for loading on selection; it is false by default, so pages selected before it is set to
     * true are not loaded here.
     */
    var canLoad = false
    lateinit var mPagerAdapter: PageAdapter

    /**
     * Index of the page last handled; it starts at 0, so the listener never loads page 0 for its
     * first selection.
     */
    var cutItemIndex = 0

    init {
        inflate(context,R.layout.mk_layout_tab_v_h,this)

        mPager = findViewById<MViewPager>(R.id.qn_pager)
        mTab = findViewById<SlidingTabLayout>(R.id.qn_tab)
        // 设置滑动模式为never
        mPager.setOverScrollMode(View.OVER_SCROLL_NEVER)
        mPagerAdapter = PageAdapter()
        mPager.adapter = mPagerAdapter
        mPager.setSlide(true)
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(i: Int)
            {
                // Drops repeat events for the page already current, so a page is not handled twice
                // in a row.
                if(cutItemIndex == i) return
                cutItemIndex = i
                setSwipeBack(cutItemIndex == 0)
                setSwipeForward(cutItemIndex == mPagerAdapter.pages.size - 1)
                val info = mPagerAdapter.getPageInfo(i);
                info.apply {
                    // State 1 marks a page as loaded; it is set before onLoad, so later selections
                    // of the same page don't load it again.
                    if(state != 1 && canLoad) {
                        val ll = this.view
                        // Only EV views can load; other views are shown as they are and keep their
                        // state.
                        if(ll is EV){
                            this.state = 1
                            App.log("onload sxxxx")
                            ll.onLoad(mkv.pageProgressCallback)
                        }
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })

        mTab.setViewPager(mPager)
    }

    fun setPos(i:Int) {
        // Out-of-range indexes are ignored; with 3 tabs, setPos(3) and setPos(-1) do nothing.
        if(mTab.childCount > i && i >= 0) {
            // The tab changes first, so the page listener still sees the old index and loads the
            // page.
            mTab.currentTab = i
            cutItemIndex = i
        }
    }

    fun setSwipeBack(value: Boolean) {

    }

    fun setSwipeForward(value:Boolean) {

    }
}
