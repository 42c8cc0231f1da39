/*
 * Shows a swipeable pager under a sliding tab strip. A tap on a tab or a swipe on the pager both
 * reach the pager's page listener. That listener records the selected index and updates the swipe
 * edges. When lazy loading is on, it also loads a JianView page the first time the page is shown.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout

import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.page.ivue.slidingtab.SlidingTabLayout
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.nr19.jian_view.JianView

import com.tugoubutu.liulanqi.R

import pagerview.PagerView
import tabpager.TabPagerAdapter

@SuppressLint("ViewConstructor")
class QvTabLayoutH(context: Context,
                   val mkv: QvTabLayout
):FrameLayout(context) {
    private val viewPager: MViewPager
    private val tabLayout: SlidingTabLayout
    private val pagerAdapter: TabPagerAdapter

    init {
        inflate(context, R.layout.mk_layout_tab_v_h,this)
        viewPager=findViewById(R.id.qn_pager)
        tabLayout=findViewById(R.id.qn_tab)

        viewPager.overScrollMode= OVER_SCROLL_NEVER
        pagerAdapter= TabPagerAdapter()
        viewPager.adapter = pagerAdapter
        viewPager.setSlide(true)

        viewPager.addOnPageChangeListener(object : PagerView.PageChangeListener {
            override fun onScrollStateChanged() {

            }
            override fun onPageSelected(position: Int) {
                // Selecting the index already recorded does nothing, so a repeated selection never
                // reloads or re-checks that page.
                if(cutItemIndex==position) {
                    return
                }
                cutItemIndex = position
                setSwipeBack(cutItemIndex == 0)
                // With three pages, selecting index 2 gives setSwipeForward(true), since 2 equals
                // 3 - 1. Selecting index 0 gives setSwipeBack(true).
                setSwipeForward(cutItemIndex == pagerAdapter.list.size - 1)

                // with lazy loading on, a page is loaded the first time it is selected
                val item=pagerAdapter.getItem(position)
                // A state of 1 marks a page as loaded. A page whose view is not a JianView keeps
                // its state and is checked again on each later selection.
                if(item.state!=1 && lazyLoad) {
                    val view=item.view
                    if(view is JianView) {
                        item.state=1
                        view.onLoad(mkv.pageProgressCallback)
                    }
                }
            }

            override fun onPageScrolled(i: Int, positionOffset: Float) {
            }
        })

        tabLayout.setViewPager(viewPager)
    }



    /**
     * Passes the flag to each page view that is an MKV and skips other views; it does not change
     * the lazyLoad property read by the page listener.
     */
    suspend fun onInit(lazyLoad:Boolean) {
        pagerAdapter.list.forEach {
            val view=it.view
            if(view is MKV) {
                view.onInit(lazyLoad)
            }
        }
    }
    /**
     * Index of the page last seen as selected; it starts at 0, the first page.
     */
    var cutItemIndex=0
    var lazyLoad=false
    fun setPos(int: Int){
        // Indexes below zero or at or past the number of tab children are ignored.
        if(tabLayout.childCount<=int||int<0) {
            return
        }
        // The tab changes first, so the page listener still sees the old index and loads the page.
        tabLayout.currentTab=int
        cutItemIndex=int
    }
    fun setSwipeBack(value:Boolean) {}
    fun setSwipeForward(value:Boolean) {}
}
