/*
 * A callback that ignores the ActivityContext it gets. It appends mk as a new page called name to
 * owner's pager adapter, adds a tab with the same name, and refreshes the adapter.
 */
package cn.obsavan.apps.extend.mk._manban.TabMainBan

import cn.obsavan.ativitity.ActivityContext
import android.view.View
import cn.obsavan.page.ivue.viewpager.PageInfo

class QvTabLayoutHAddLambda(private val owner: QvTabLayoutH, private val mk: View, private val name: String) : (ActivityContext) -> Unit {

    override fun invoke(it: ActivityContext) {
        val pageAdapter = owner.mPagerAdapter
        pageAdapter.pages.add(PageInfo(mk, name))
        pageAdapter.notifyDataSetChanged()
        owner.mTab.addTab(name)
        owner.mPagerAdapter.notifyDataSetChanged()
    }
}
