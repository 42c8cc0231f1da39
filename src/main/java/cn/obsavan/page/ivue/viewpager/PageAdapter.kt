package cn.obsavan.page.ivue.viewpager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * PagerAdapter over ready-made views: each [PageInfo] in [pages] is one page, titled by its name.
 * [list] and [pageList] are the same list under the names its callers use.
 */
class PageAdapter : PagerAdapter() {
    val pages = ArrayList<PageInfo>()
    val list get() = pages
    val pageList get() = pages

    fun getPageInfo(i: Int): PageInfo = pages[i]

    fun notifyDataChanged() = notifyDataSetChanged()

    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = pages[position].view
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    // A view no longer in the list (after pages were cleared or replaced) is dropped by the pager.
    override fun getItemPosition(obj: Any): Int {
        val i = pages.indexOfFirst { it.view === obj }
        return if (i < 0) POSITION_NONE else i
    }

    override fun getPageTitle(position: Int): CharSequence = pages[position].name
}
