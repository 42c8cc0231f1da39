/*
 * Builds a tabbed frame from an inflated layout holding a title, a sliding tab strip and a view
 * pager. addPage feeds both the pager's PageAdapter and the tab strip, so pages and tabs stay
 * aligned by insertion order. The pager reports page changes to a PageChangeListener built on this
 * frame. clear2 tears all of it down, and setIsDialog passes the dialog flag on to any page that
 * is itself a LocalVueFrame.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.NestedScrollingChild
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.page.ivue.slidingtab.SlidingTabLayout
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.obsavan.page.local.LocalVueFrame
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.ivue.viewpager.PageAdapter
import cn.obsavan.page.ivue.viewpager.PageInfo
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

open class ExtendManageFrame(context: Context): LocalVueFrame(context, null) {
    var mName: TextView? = null
    lateinit var mViewPager: MViewPager
    lateinit var mTabLayout: SlidingTabLayout
    /**
     * This runs from init, before any subclass property is initialized, so an override must not
     * read the subclass's own fields.
     */
    open fun getLayout():Int{
        return R.layout.fv_extend_manage
    }

    open fun onPageChange(index: Int){

    }


    lateinit var nPageAdapter: PageAdapter
    init {
        View.inflate(context,getLayout(),this)
        mName = findViewById(R.id.ttName)
        mTabLayout = findViewById(R.id.tab)
        mViewPager = findViewById(R.id.viewPager)
        nPageAdapter = PageAdapter()
        mViewPager.setAdapter(nPageAdapter)
        mViewPager.addOnPageChangeListener(PageChangeListener(this))
        mTabLayout.setViewPager(mViewPager)

        // In full-screen mode the pager gets navHeight pixels of bottom padding; otherwise that
        // padding is reset to zero.
        if (AppConfigUtils.fullScreen){
            mViewPager.setPadding(0,0,0,context.resources.getDimension(R.dimen.navHeight).toInt())
        }else{
            mViewPager.setPadding(0,0,0,0)
        }
    }

    override fun clear2(){
        // This also removes the inflated layout, so the frame is left empty. mTabLayout and
        // mViewPager still point at the detached views.
        removeAllViews()
        curPageIndex = 0
        nPageAdapter.pages.clear()
        mTabLayout.clearTabs();
        mViewPager.removeAllViews();


    }

    fun getCurPageName():String?{
        // The tab title is looked up by the pager's current item, which may differ from
        // curPageIndex.
        return mTabLayout.getTabTitle(mViewPager.currentItem)
    }

    fun addPage(name: String,page: View,index: Int){
        // The given index is only stored on the PageInfo. The page itself is always appended at
        // the end of pages, and its tab is added after the adapter is notified.
        nPageAdapter.pages.add(PageInfo(page,name).apply { this.index=index  })
        nPageAdapter.notifyDataChanged()
        mTabLayout.addTab(name)
    }

    /**
     * In this code it is written only by setCurPage and reset to 0 by clear2.
     */
    var curPageIndex=0
    fun setCurPage(m: Int) {
        curPageIndex = m
        mTabLayout.currentIndex=m
        val scroller = mTabLayout.controller
        // isAnimating is cleared before scrollTo runs. Nothing here sets mViewPager.currentItem.
        scroller.isAnimating=false
        scroller.scrollTo(m, true,false,0)
        App.logArgs("change tag end")
    }

    override fun setIsDialog(isDialog: Boolean){
        super.setIsDialog(isDialog)
        for (page in nPageAdapter.pages){
            val view = page.view
            if (view is LocalVueFrame){
                view.setIsDialog(isDialog)
            }
        }
    }

    fun getAddButton(): ImageView {
        return findViewById(R.id.btnAdd)
    }

    /**
     * Sets the flag on RecyclerView, NestedScrollView and ScrollView. A SwipeRefreshLayout is descended
     * only when it has exactly two children, and then only into NestedScrollingChild children. Any other view is
     * ignored.
     */
    fun setNestedScrollingRecursive(view: View?, enabled: Boolean) {
        if (view == null) return

        if (view is RecyclerView) {
            view.isNestedScrollingEnabled = enabled
        } else if (view is NestedScrollView) {
            view.isNestedScrollingEnabled = enabled
        } else if (view is ScrollView) {
            view.isNestedScrollingEnabled = enabled
        } else if (view is SwipeRefreshLayout) {
            if (view.childCount ==2){
                for (v in view.children) {
                    if (v is NestedScrollingChild) {
                        // The recursive call only changes the flag when the child is a
                        // RecyclerView, NestedScrollView or ScrollView.
                        setNestedScrollingRecursive(v, enabled)
                    }
                }
            }
        }
    }


    fun setName(s: String?){
        mName?.text = s
    }


}
