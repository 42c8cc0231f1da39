package cn.obsavan.apps.extend.mk.layout.TabMainBan

import android.view.View

import cn.obsavan.apps.extend.mk._manban.TabMainBan.QvTabLayoutH
import cn.obsavan.page.ivue.viewpager.PageInfo

/**
 * Adds one page and its tab to a horizontal layout. It is a function type so App.runOnActivity can
 * run it. Its argument is ignored.
 */
class AddTabAction(
    private val tabLayout: QvTabLayoutH,
    private val view: View,
    private val name: String
    ) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        // The page is added and the adapter notified before the tab, so the pager already has a
        // page at the new tab's index.
        tabLayout.mPagerAdapter.pages.add(PageInfo(view,name))

        tabLayout.mPagerAdapter.notifyDataSetChanged()
        tabLayout.mTab.addTab(name)

        tabLayout.mPagerAdapter.notifyDataSetChanged()

    }
}
